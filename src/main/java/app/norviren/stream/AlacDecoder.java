/*
 * Turns ALAC packets into interleaved 16-bit PCM. fromFmtp builds a decoder from the SDP format
 * fields, and the constructor sizes the per-channel work buffers to the largest frame count. Each
 * decode call points the bit reader at a packet and parses its header. It then either reads raw
 * samples or Rice-decodes prediction errors and runs the adaptive predictor, and finally unmixes
 * stereo into left/right pairs. The packet reference, the bit position and the buffers are
 * instance state shared by every helper, so decode is synchronized and handles one packet at a
 * time.
 */
package app.norviren.stream;

/**
 * Decodes Apple Lossless (ALAC) packets of 16-bit audio, as announced by an SDP
 * {@code a=fmtp:96 frameLength compatibleVersion bitDepth pb mb kb numChannels maxRun maxFrameBytes
 * avgBitRate sampleRate} line, into interleaved stereo samples (a mono element is copied to both
 * channels). Adaptive Golomb-Rice entropy coding, the adaptive FIR predictor and the stereo
 * unmixing follow the published ALAC bit stream format.
 */
public final class AlacDecoder {
    /**
     * Element tags read from the first three header bits; only a single channel or a channel pair
     * is accepted.
     */
    public static final int ELEMENT_SCE = 0, ELEMENT_CPE = 1;
    /**
     * MAX_PREFIX caps the unary prefix before the escape path, QB_SHIFT is the fixed-point shift
     * of the adaptive history, and a zero run of MAX_RUN_DEFAULT or more does not bias the next
     * value.
     */
    static final int MAX_PREFIX = 9, QB_SHIFT = 9, MAX_RUN_DEFAULT = 0xffff;

    public final int frameLength, bitDepth, pb, mb, kb, numChannels, sampleRate;

    /**
     * Scratch buffers of frameLength entries reused by every decode; two are allocated even for
     * mono.
     */
    final int[][] error = new int[2][], output = new int[2][];
    /**
     * Thirty-two slots fit the largest five-bit count of 31. predict adapts these in place, and
     * each compressed packet overwrites the first coefCount entries.
     */
    final short[][] coefs = new short[2][32];
    final int[] predictionType = new int[2], quant = new int[2], riceModifier = new int[2], coefCount = new int[2];

    byte[] data;
    int bitPos, bitLimit;

    public AlacDecoder(int frameLength, int bitDepth, int pb, int mb, int kb, int numChannels, int sampleRate) {
        if (frameLength <= 0 || bitDepth != 16 || numChannels < 1 || numChannels > 2) {
            throw new IllegalArgumentException("Unsupported ALAC format: " + frameLength + " frames, "
                    + bitDepth + " bits, " + numChannels + " channels");
        }
        this.frameLength = frameLength;
        this.bitDepth = bitDepth;
        this.pb = pb;
        this.mb = mb;
        this.kb = kb;
        this.numChannels = numChannels;
        this.sampleRate = sampleRate;
        for (int channel = 0; channel < 2; channel++) {
            error[channel] = new int[frameLength];
            output[channel] = new int[frameLength];
        }
    }

    /**
     * Parses the value of an {@code a=fmtp:} line, e.g. "96 352 0 16 40 10 14 2 255 0 0 44100".
     */
    public static AlacDecoder fromFmtp(String fmtp) {
        String[] fields = fmtp.trim().split("\\s+");
        if (fields.length < 12) {
            throw new IllegalArgumentException("Invalid ALAC fmtp: " + fmtp);
        }
        // Fields after the payload type are positional: 1 frameLength, 3 bitDepth, 4 pb, 5 mb, 6
        // kb, 7 numChannels, 11 sampleRate; the rest are ignored. The example gives 352 frames, pb
        // 40, mb 10, kb 14, 2 channels, 44100 Hz.
        return new AlacDecoder(Integer.parseInt(fields[1]), Integer.parseInt(fields[3]),
                Integer.parseInt(fields[4]), Integer.parseInt(fields[5]), Integer.parseInt(fields[6]),
                Integer.parseInt(fields[7]), Integer.parseInt(fields[11]));
    }

    /**
     * Decodes one packet into {@code out} as interleaved left/right samples.
     *
     * @return the number of frames decoded
     */
    public synchronized int decode(byte[] in, int length, short[] out) {
        data = in;
        bitPos = 0;
        bitLimit = length * 8;

        // Header bits in order: 3 element, 4 tag, 12 unused, 1 size flag, 2 shift bytes, 1
        // uncompressed flag.
        int element = readBits(3);
        if (element != ELEMENT_SCE && element != ELEMENT_CPE) {
            throw new IllegalArgumentException("Unsupported ALAC element " + element);
        }
        int channels = element == ELEMENT_CPE ? 2 : 1;
        readBits(4);  // element instance tag
        readBits(12); // unused
        boolean hasSize = readBits(1) != 0;
        int shiftBytes = readBits(2);
        boolean notCompressed = readBits(1) != 0;
        int frames = frameLength;
        if (hasSize) {
            frames = readBits(32);
            // A size with its top bit set reads as negative and is rejected; the bound keeps
            // writes inside the buffers, and out must hold twice frames shorts.
            if (frames <= 0 || frames > frameLength) {
                throw new IllegalArgumentException("Invalid ALAC frame size " + frames);
            }
        }

        int mixBits = 0, mixRes = 0;
        if (!notCompressed) {
            // A channel pair carries one extra bit for the side signal: unshifted stereo gives 16
            // - 0 + 2 - 1 = 17 bits, mono 16.
            int sampleSize = bitDepth - shiftBytes * 8 + channels - 1;
            mixBits = readBits(8);
            // The byte cast makes the mix residual signed, -128 to 127.
            mixRes = (byte) readBits(8);
            for (int channel = 0; channel < channels; channel++) {
                predictionType[channel] = readBits(4);
                quant[channel] = readBits(4);
                riceModifier[channel] = readBits(3);
                coefCount[channel] = readBits(5);
                for (int index = 0; index < coefCount[channel]; index++) {
                    coefs[channel][index] = (short) readBits(16);
                }
            }
            // Low bytes stored as is; for 16-bit audio they are read past and not used.
            bitPos += shiftBytes * 8 * channels * frames;
            for (int channel = 0; channel < channels; channel++) {
                // The history multiplier is the modifier scaled by pb, e.g. 4 * 40 / 4 = 40.
                // Prediction type is checked only after this channel's errors are read.
                riceDecode(error[channel], frames, sampleSize, riceModifier[channel] * pb / 4);
                if (predictionType[channel] != 0) {
                    throw new IllegalArgumentException("Unsupported ALAC prediction type " + predictionType[channel]);
                }
                predict(error[channel], output[channel], frames, sampleSize, coefs[channel], coefCount[channel], quant[channel]);
            }
        } else {
            for (int index = 0; index < frames; index++) {
                for (int channel = 0; channel < channels; channel++) {
                    output[channel][index] = signExtend(readBits(bitDepth), bitDepth);
                }
            }
        }

        // For mono both point to channel 0, so each sample goes to left and right.
        int[] first = output[0], second = output[channels - 1];
        for (int index = 0; index < frames; index++) {
            int left = first[index], right = second[index];
            if (channels == 2 && mixRes != 0) {
                // Unmixes from u and v: right = u - (v * mixRes >> mixBits), left = right + v.
                // With mixRes 0 channels pass through; the short casts keep the low 16 bits.
                right = first[index] - ((second[index] * mixRes) >> mixBits);
                left = right + second[index];
            }
            out[index * 2] = (short) left;
            out[index * 2 + 1] = (short) right;
        }
        return frames;
    }

    int readBit() {
        if (bitPos >= bitLimit) {
            throw new IllegalArgumentException("ALAC packet too short");
        }
        // Bits are read most significant first within each byte.
        int bit = (data[bitPos >> 3] >> (7 - (bitPos & 7))) & 1;
        bitPos++;
        return bit;
    }

    int readBits(int count) {
        long value = 0;
        for (int index = 0; index < count; index++) {
            value = (value << 1) | readBit();
        }
        return (int) value;
    }

    static int signExtend(int value, int bits) {
        // Example: 0x1FFFF with 17 bits shifts up 15 and back arithmetically, giving -1.
        int shift = 32 - bits;
        return (value << shift) >> shift;
    }

    /**
     * Adaptive Golomb-Rice decoding of the prediction errors, with runs of zeros coded apart.
     */
    void riceDecode(int[] out, int count, int sampleSize, int historyMult) {
        long history = mb;
        int zeroMode = 0;
        int wbMask = (1 << kb) - 1;
        for (int index = 0; index < count; ) {
            // k is floor(log2((history >> 9) + 3)) capped at kb; a starting history of 10 gives k
            // = 1.
            int k = Math.min(31 - Integer.numberOfLeadingZeros((int) (history >> QB_SHIFT) + 3), kb);
            long value = readRice(k, (1 << k) - 1, sampleSize);
            long decoded = value + zeroMode;
            // Folds the unsigned code to a signed error: 0, 1, 2, 3 become 0, -1, 1, -2.
            out[index++] = (int) (((decoded + 1) >> 1) * ((decoded & 1) != 0 ? -1 : 1));
            history = historyMult * (value + zeroMode) + history - ((historyMult * history) >> QB_SHIFT);
            if (value > 0xffff) {
                history = 0xffff;
            }
            zeroMode = 0;
            // History below 128 switches to run mode. With history 0, zk = 32 - 24 + 0 = 8.
            // zeroMode then adds one to the next code unless the run reached 0xffff.
            if ((history << 2) < (1 << QB_SHIFT) && index < count) {
                zeroMode = 1;
                int zk = Integer.numberOfLeadingZeros((int) history) - 24 + (int) ((history + 16) >> 6);
                int run = readRun(zk, ((1 << zk) - 1) & wbMask);
                for (int zero = 0; zero < run && index < count; zero++) {
                    out[index++] = 0;
                }
                if (run >= MAX_RUN_DEFAULT) {
                    zeroMode = 0;
                }
                history = 0;
            }
        }
    }

    long readRice(int k, int m, int escapeBits) {
        int prefix = 0;
        while (prefix < MAX_PREFIX && readBit() != 0) {
            prefix++;
        }
        // Nine prefix ones mean the value follows as escapeBits raw bits.
        if (prefix >= MAX_PREFIX) {
            return readBits(escapeBits) & 0xffffffffL;
        }
        if (k == 1) {
            return prefix;
        }
        // Value is prefix * m plus a suffix. For k 3, m 7, prefix 2 and bits 10 then 1: extra is 5
        // and the value 14 + 4 = 18; bits 00 stop after two bits and give 14.
        long value = (long) prefix * m;
        int extra = readBits(k - 1);
        extra = (extra << 1);
        // The last bit of the k-bit suffix is only present when the suffix is 2 or more.
        if (extra != 0) {
            extra |= readBit();
            value += extra - 1;
        }
        return value;
    }

    /**
     * Same code as readRice for run lengths, but the escape is a fixed 16 bits and k 1 reads no
     * suffix bits.
     */
    int readRun(int k, int m) {
        int prefix = 0;
        while (prefix < MAX_PREFIX && readBit() != 0) {
            prefix++;
        }
        if (prefix >= MAX_PREFIX) {
            return readBits(16);
        }
        int value = prefix * m;
        int extra = readBits(k - 1) << 1;
        if (extra != 0) {
            extra |= readBit();
            value += extra - 1;
        }
        return value;
    }

    /**
     * The adaptive FIR predictor: coefficients are nudged after each sample by the sign of its
     * error.
     */
    static void predict(int[] error, int[] out, int count, int sampleSize, short[] coefs, int numCoefs, int quant) {
        if (count <= 0) {
            return;
        }
        // The first sample is stored as is; zero coefficients treat errors as samples, and 31
        // makes the predictor a running sum.
        out[0] = error[0];
        if (numCoefs == 0) {
            System.arraycopy(error, 1, out, 1, count - 1);
            return;
        }
        if (numCoefs == 31) {
            for (int index = 1; index < count; index++) {
                out[index] = signExtend(out[index - 1] + error[index], sampleSize);
            }
            return;
        }
        // Warm-up running sums give the filter below a full window of history.
        for (int index = 1; index <= numCoefs && index < count; index++) {
            out[index] = signExtend(out[index - 1] + error[index], sampleSize);
        }
        for (int index = numCoefs + 1; index < count; index++) {
            // top is the oldest sample in the window and coefs[0] pairs with the newest, out[index
            // - 1]; the sum is rounded by half of 2^quant before the shift.
            int base = index - numCoefs - 1;
            int top = out[base];
            int sum = 0;
            for (int j = 0; j < numCoefs; j++) {
                sum += (out[base + numCoefs - j] - top) * coefs[j];
            }
            int errorValue = error[index];
            int value = ((1 << (quant - 1)) + sum) >> quant;
            out[index] = signExtend(value + top + errorValue, sampleSize);
            int sign = Integer.signum(errorValue);
            // Walks from the oldest coefficient while the remaining error keeps its sign, nudging
            // each against sign(diff) * sign and shrinking the error by the scaled diff times
            // numCoefs - j.
            for (int j = numCoefs - 1; j >= 0 && errorValue * sign > 0; j--) {
                int diff = top - out[base + numCoefs - j];
                int diffSign = Integer.signum(diff) * sign;
                coefs[j] -= diffSign;
                errorValue -= ((diff * diffSign) >> quant) * (numCoefs - j);
            }
        }
    }
}

/*
 * Each RtpPacket goes through handleSync, which measures the gap from the last sequence number,
 * queues a Sample for every skipped number and requests them at once. A RetransmitPacket removes
 * the sample it answers, and sendSamples runs again after every message. sendSamples drops samples
 * whose clock time has passed or that were requested three times, and packs consecutive numbers
 * into RangePackets holding a start and a count. samples, lastSeq, baseTime and seqCounter are
 * only touched while holding this instance's monitor.
 */
package app.norviren.stream;

import java.net.ProtocolException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import app.audio.AudioSink;
import app.audio.AudioSource;
import app.audio.AudioTrackSink;

import org.jboss.netty.buffer.ChannelBuffer;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

import org.jboss.netty.handler.codec.frame.TooLongFrameException;

import packet.Packet;
import packet.RangePacket;
import packet.RetransmitPacket;
import packet.RtpPacket;

import protocol.PacketBase;

/**
 * Tracks RTP sequence numbers, queues the missing ones and requests them again as ranges. Each
 * instance keeps its own sample list.
 */
public final class TimingSync extends SimpleChannelUpstreamHandler
{
    public final ArrayList<TimingSync.Sample> samples = new ArrayList<>(1000);

    public final AudioSink clock;
    public final long sampleInterval;
    public long baseTime;
    /**
     * -1 until the first RtpPacket, which is then treated as a gap of exactly 1.
     */
    public int lastSeq = -1;
    /**
     * Sequence number given to each new RangePacket, wrapping from 65535 to 0.
     */
    public int seqCounter = 0;

    public TimingSync(AudioSource config, AudioTrackSink clock)
    {
        sampleInterval = ((AudioOutputConfig)config).framesPerPacket;
        this.clock = clock;
    }

    @Override
    public void messageReceived(final ChannelHandlerContext ctx, final MessageEvent e)
        throws ProtocolException, InvalidKeyException, NoSuchAlgorithmException,
        InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
        TooLongFrameException, Exception
    {
        try
        {
            Object message = e.getMessage();
            if(message instanceof RtpPacket)
            {
                handleSync(ctx, (RtpPacket)message);
            }
            else if(message instanceof RetransmitPacket)
            {
                RetransmitPacket retransmit = (RetransmitPacket)message;
                double now = clock.getWriterClockSeconds();
                // Drops any queued sample whose number equals the 16-bit value at offset 6 of the
                // retransmitted packet.
                removeSamples(Packet.readUint16(retransmit.buffer, 6));
            }
        }
        finally
        {
            super.messageReceived(ctx, e);
            // Runs after forwarding and for every message type, so due retries go out even without
            // new audio.
            sendSamples(ctx.getChannel(),
                    clock.getWriterClockSeconds());
        }
    }

    /**
     * Removes every match, since addSample does not check for duplicates.
     */
    public synchronized void removeSamples(int seq)
    {
        Iterator<Sample> iter = samples.iterator();
        while(iter.hasNext())
        {
            if(iter.next().seq == seq)
            {
                iter.remove();
            }
        }
    }

    public synchronized void addSample(double now, int seq)
    {
        Sample sample = new Sample(seq, now);
        // Kept only while its timestamp's clock time is still ahead of now; the oldest entries are
        // dropped from the front to stay within 1000.
        if(sample.initialDelay > now)
        {
            samples.add(sample);
        }
        while(samples.size() > 1000)
        {
            samples.remove(0);
        }
    }

    public synchronized void handleSync(ChannelHandlerContext ctx, RtpPacket sync)
    {
        double now = clock.getWriterClockSeconds();
        ChannelBuffer packet = sync.buffer;
        int seq = (packet.getByte(2) & 0xff) << 8 | packet.getByte(3) & 0xff;

        removeSamples(seq);

        // distance from the last sequence number, wrapped into the signed 16-bit range
        int diff;
        if(lastSeq < 0)
        {
            diff = 1;
        }
        else
        {
            // E.g. lastSeq 65534 and seq 1 give 3, a gap across the wrap; lastSeq 2 and seq 65530
            // give 65528, which becomes -8, a late packet.
            diff = ((1 << 16) + seq - lastSeq) % (1 << 16);
            if(diff >= (1 << 15))
            {
                diff -= (1 << 16);
            }
        }

        // Next expected number after the old lastSeq, taken before lastSeq moves; with lastSeq -1
        // it is 0.
        int index = (lastSeq + (1 << 16) + 1) % (1 << 16);

        if(diff > 0)
        {
            lastSeq = seq;
            baseTime = sync.getTimestamp();
        }
        // A gap of 2 to 1000 queues the skipped numbers. A jump over 1000 clears the list. A late
        // or duplicate packet keeps it.
        if(diff != 1)
        {
            // E.g. lastSeq 10 and seq 14 give diff 4 and queue 11, 12 and 13, each timed against
            // the new lastSeq 14.
            if(diff > 1 && diff <= 1000)
            {
                // queue every sequence number that was skipped
                for(; index != seq; index = (index + (1 << 16) + 1) % (1 << 16))
                {
                    addSample(now, index);
                }
                sendSamples(ctx.getChannel(), now);
            }
            else if(diff > 0)
            {
                samples.clear();
            }
        }
    }

    public synchronized void sendSamples(Channel channel, double now)
    {
        PacketBase request = null;
        Iterator<Sample> iter = samples.iterator();
        while(iter.hasNext())
        {
            Sample sample = iter.next();

            double initialDelay = sample.initialDelay;

            int seq = sample.seq;

            if(initialDelay <= now)
            {
                iter.remove();
                continue;
            }

            double delay = sample.smoothedDelay;

            int retries = sample.retries;

            // The first request goes out at once; later ones wait until smoothedDelay has passed,
            // and after three requests the sample is dropped.
            if(retries != 0)
            {
                if(delay > now)
                {
                    continue;
                }
                if(retries >= 3)
                {
                    iter.remove();
                    continue;
                }
            }

            int nRetries = retries + 1;
            sample.retries = nRetries;

            double mappedTime = clock.toClockSeconds(sample.timestamp);
            // Next retry halfway between now and the sample's clock time; e.g. now 10.0 and clock
            // time 10.4 give 10.2.
            sample.smoothedDelay = now * 0.5 + mappedTime * 0.5;

            // a sequence number that does not continue the pending range sends that range first
            if(request != null)
            {
                // The pending range starts at bytes 4-5 with its count at 6-7; e.g. start 11 and
                // count 2 expect 13 next, and any other number closes it.
                int lastSeq = Packet.readUint16(request.buffer, 4);
                int nextSeq = (lastSeq + (1 << 16) + (int)(Packet.readUint16(request.buffer, 6) % (1
                        << 16))) % (1 << 16);
                if(seq != nextSeq)
                {
                    if(channel.isOpen() && channel.isWritable())
                    {
                        channel.write(request);
                    }
                    request = null;
                }
            }
            if(request == null)
            {
                seqCounter = (seqCounter + (1 << 16) + 1) % (1 << 16);
                request = new RangePacket();
                request.setSequence(seqCounter);

                request.buffer.setByte(4, (int)((seq & 0xff00) >> 8));
                request.buffer.setByte(5, (int)((seq & 0x00ff)));

                request.buffer.setByte(6, (int)((1 & 0xff00) >> 8));
                request.buffer.setByte(7, (int)((1 & 0x00ff)));
            }
            else
            {
                long pktcount = Packet.readUint16(request.buffer, 6) + 1;

                request.buffer.setByte(6, (int)((pktcount & 0xff00) >> 8));
                request.buffer.setByte(7, (int)((pktcount & 0x00ff)));
            }
        }
        // Requests are not sent while the channel is closed or not writable, though their retries
        // were already counted.
        if(request != null && channel.isOpen() && channel.isWritable())
        {
            channel.write(request);
        }
    }

    /**
     * One missing sequence number with its expected RTP timestamp, that timestamp's clock time,
     * the next retry time and the count of requests sent.
     */
    public final class Sample
    {
        public final int seq;
        public final long timestamp;
        public final double initialDelay;
        public double smoothedDelay;
        public int retries = 0;

        public Sample(int seq, double now)
        {
            this.seq = seq;

            long tTimestamp;
            // Locks the outer instance to read baseTime and lastSeq together; the lock is
            // reentrant when built from addSample, which already holds it.
            synchronized(TimingSync.this)
            {
                long baseTime = TimingSync.this.baseTime;

                // Signed 16-bit distance from lastSeq; e.g. seq 11 with lastSeq 14 gives -3, so
                // the timestamp is baseTime - 3 * sampleInterval.
                long seqDiff = (seq + (1 << 16) - TimingSync.this.lastSeq) % (1 << 16);
                if(seqDiff >= (1 << 15))
                {
                    seqDiff -= (1 << 16);
                }

                tTimestamp = baseTime + sampleInterval * seqDiff;
            }
            timestamp = tTimestamp;
            initialDelay = clock.toClockSeconds(timestamp);
            smoothedDelay = now * 0.5 + clock.toClockSeconds(timestamp) * 0.5;
        }
    }
}

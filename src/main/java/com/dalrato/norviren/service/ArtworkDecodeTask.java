/*
 * Decodes one image byte array into a Bitmap in the background. It first reads only the image
 * bounds, then decodes at a power-of-two subsample that keeps the result no smaller than the
 * requested size. The cancellation signal is checked before the bounds pass, before the full
 * decode and before posting, so a canceled task returns null and posts nothing. A successful
 * decode is wrapped in DecodedArtwork with the source bytes, the signal and the cache key, then
 * posted with DEFAULT_VALUE and also returned.
 */
package com.dalrato.norviren.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CancellationSignal;

import java.util.Objects;
import java.util.Optional;

import crashreport.ErrorReporter;

import tasks.CancellableTask;

import util.OptionalHelper;

/**
 * AsyncTask handler for decoding artwork and creating bitmaps.
 */
public final class ArtworkDecodeTask extends CancellableTask {
    /**
     * Result code posted with the decoded artwork.
     */
    public static final int DEFAULT_VALUE = 0x00;

    /**
     * This is the caller's own Options object, and each decode writes inJustDecodeBounds,
     * inSampleSize and the out fields into it, so after the task it holds this decode's values.
     */
    public final BitmapFactory.Options options;
    public final String cacheKey;

    /**
     * DecodedArtwork is an inner class, not a static one, so each instance takes the enclosing
     * task's cancellationSignal and cacheKey when it is built, and the result carries its
     * request's key and signal.
     */
    public final class DecodedArtwork
    {
        public final CancellationSignal signal;
        public final Bitmap bitmap;
        public final byte[] data;

        public final String key;

        public DecodedArtwork(byte[] data, Bitmap bitmap) {
            this.data = data;
            this.bitmap = bitmap;
            this.signal = ArtworkDecodeTask.this.cancellationSignal;
            this.key = cacheKey;
        }
    }

    public final int reqHeight;
    public final int reqWidth;

    public ArtworkDecodeTask(Context context, CancellationSignal signal, int reqWidth, int reqHeight,
        BitmapFactory.Options options, String cacheKey) {
        super(context, signal);
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.options = options;
        this.cacheKey = cacheKey;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // Only the first array element is used, and a null first element throws
        // NullPointerException through requireNonNull.
        final byte[][] images = (byte[][]) params;
        final byte[] jpegData = Objects.requireNonNull(images[0]);
        final BitmapFactory.Options options = this.options;

        int inSampleSize = 1;
        // With inJustDecodeBounds set, BitmapFactory fills outWidth and outHeight without
        // allocating pixels, so the first pass only measures the image.
        options.inJustDecodeBounds = true;
        if (!isSignalCanceled()) {
            try {
                BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
            } catch (IllegalArgumentException e) {
                ErrorReporter.getInstance().report(e);
            }

            // This must be reset before the second decode, or that decode would again return only
            // the bounds and no bitmap.
            options.inJustDecodeBounds = false;
            final int bitmapWidth = options.outWidth;
            final int bitmapHeight = options.outHeight;
            final int reqWidth = this.reqWidth;
            final int reqHeight = this.reqHeight;
            // Example: a 4000x3000 image with a 500x500 request gives halves of 2000x1500. The
            // loop doubles 1 to 2 (1500>=500, 2000>=500), then to 4 (750, 1000), then stops
            // because 375<500, so inSampleSize is 4 and the bitmap decodes at about 1000x750. An
            // image already within the request keeps a value of 1.
            if (bitmapHeight > reqHeight || bitmapWidth > reqWidth) {
                final int halfWidth = bitmapWidth / 2;
                final int halfHeight = bitmapHeight / 2;

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                    inSampleSize *= 2;
                }
            }

            options.inSampleSize = inSampleSize;
            if (!isSignalCanceled()) {
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
                } catch (OutOfMemoryError | IllegalArgumentException e) {
                    ErrorReporter.getInstance().report(e);
                    return null;
                }

                // Post the decode result
                if (!isSignalCanceled()) {
                    final DecodedArtwork result = new DecodedArtwork(jpegData, bitmap);
                    postResult(DEFAULT_VALUE, result);
                    return result;
                }
                else {
                    // If the task was canceled after decoding, the bitmap is not posted. It is
                    // handed to OptionalHelper instead, wrapped so that a null bitmap is accepted
                    // too.
                    OptionalHelper.accept(25, Optional.ofNullable(bitmap));
                }
            }
        }

        return null;
    }
}

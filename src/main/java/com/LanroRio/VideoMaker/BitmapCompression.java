/*
 * Loads images from app assets or file paths at a reduced sample size, scales bitmaps to fit a
 * Utils.width square, and turns Utils.bitmap upright from its EXIF tag. Both decoders work in two
 * passes. A bounds-only decode fills options.outWidth and outHeight, calculateInSampleSize turns
 * those into a power-of-two step, and a second decode reads the pixels at that step. The
 * one-argument getResizedBitmap reads the shared Utils.width, so the home screen must have stored
 * the screen size first.
 */
package com.LanroRio.VideoMaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.LanroRio.VideoMaker.util.Utils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding and scaling of the photos, frames and slides.
 */
public class BitmapCompression {

    /** The largest power of two that keeps the decoded image at least reqWidth x reqHeight. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // If neither side exceeds the request, the step stays 1, so a small image is decoded at
        // full size and never enlarged.
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;
            // The loop works on halves, so it doubles only while the next step still leaves both
            // sides at or above the request. Example: 4000x3000 asked for 1000x1000 gives halves
            // 2000x1500. Step 1 passes and becomes 2; then 1500/2=750 fails, so step 2 decodes at
            // 2000x1500.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Turns Utils.bitmap upright as the photo's EXIF orientation says; returns the degrees it
     * was turned.
     */
    public static int adjustImageOrientationUri(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        int orientation;
        try {
            orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } finally {
            in.close();
        }
        // Only the three plain rotations count; the mirrored orientations and a missing tag all
        // fall to 0, which leaves the bitmap untouched.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees != 0 && Utils.bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // The static reference is replaced by a new rotated bitmap, so a 90 degree turn of
            // 400x300 leaves Utils.bitmap at 300x400.
            Utils.bitmap = Bitmap.createBitmap(Utils.bitmap, 0, 0, Utils.bitmap.getWidth(),
                    Utils.bitmap.getHeight(), matrix, true);
        }
        return degrees;
    }

    public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        if (bm == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }

    /** Fits the bitmap inside a square of side Utils.width, keeping its aspect ratio. */
    public static Bitmap getResizedBitmap(Bitmap bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        if (width > height) {
            // Landscape keeps the full width: 400x200 with Utils.width 1080 becomes 1080x540.
            // max(1, ...) stops a very thin image from scaling a side to 0.
            return getResizedBitmap(bm, Utils.width, Math.max(1, Utils.width * height / width));
        }
        return getResizedBitmap(bm, Math.max(1, Utils.width * width / height), Utils.width);
    }

    /** Decodes assets/<path>; throws when there is no such asset. */
    public static Bitmap decodeSampledBitmapFromAssets(Context context, String path, int reqWidth,
                                                       int reqHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = context.getAssets().open(path);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        in = context.getAssets().open(path);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    public static Bitmap decodeSampledBitmapFromLocal(Context context, String path, int reqWidth,
                                                      int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}

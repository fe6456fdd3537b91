/*
 * Loads an image file as a bitmap sampled down toward a requested size, using two decodes: the
 * first reads only the bounds, the second reads pixels at the chosen inSampleSize.
 */
package dallavan.healthy.tracker.menstrual.periodmenstrualtracker.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapUtils {

    /**
     * Decodes the image file at path, sampled down by a power of two while both sides stay at
     * least reqWidth and reqHeight, so a large photo fits a small square view without loading it
     * whole.
     *
     * @return the bitmap, or null for a null, missing or unreadable path
     */
    public static Bitmap decodeScaled(String path, int reqWidth, int reqHeight) {
        // isFile rejects directories as well as missing paths before BitmapFactory is asked to
        // read anything.
        if (path == null || !new File(path).isFile()) {
            return null;
        }

        // First pass reads only the size of the image.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Non-positive bounds mean the first pass could not read the file as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        int sampleSize = 1;
        // Example: a 4000x3000 image and a 500x500 request. At 2 the halves are 2000x1500, at 4
        // they are 1000x750, and at 8 the height would be 375 < 500, so sampleSize stops at 4 and
        // the bitmap is about 1000x750.
        while ((options.outWidth / (sampleSize * 2)) >= reqWidth
                && (options.outHeight / (sampleSize * 2)) >= reqHeight) {
            sampleSize *= 2;
        }

        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}

// Stand-in for WordPress's Android utils (org.wordpress.android.util), which no registry here
// serves: only the members this app calls, written from its callers.
package org.wordpress.android.util;

import android.graphics.Bitmap;

public class ImageUtils {

    /**
     * Scales the bitmap down, keeping its proportions, so that its longer side is at most
     * targetSize; a smaller bitmap comes back as it is.
     */
    public static Bitmap getScaledBitmapAtLongestSide(Bitmap bitmap, int targetSize) {
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= targetSize) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * targetSize / longest,
                bitmap.getHeight() * targetSize / longest, true);
    }
}

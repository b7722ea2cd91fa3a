// Stand-in for the Aztec editor library (org.wordpress.aztec), which no registry here serves:
// only the members this app calls, written from its callers.
package org.wordpress.aztec;

import android.graphics.drawable.Drawable;

public class Html {

    /**
     * Loads the pictures of images. The editor of this stand-in shows the drawable it is given.
     */
    public interface ImageGetter {
    }

    public interface VideoThumbnailGetter {
        void loadVideoThumbnail(String source, Callbacks callbacks, int maxWidth);

        interface Callbacks {
            void onThumbnailFailed();

            void onThumbnailLoaded(Drawable drawable);

            void onThumbnailLoading(Drawable drawable);
        }
    }
}

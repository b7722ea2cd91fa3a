// Stand-in for the Aztec editor library (org.wordpress.aztec), which no registry here serves:
// only the members this app calls, written from its callers.
package org.wordpress.aztec.glideloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.IOException;

import org.wordpress.aztec.Html;

/**
 * Takes a video's first frame as its thumbnail, at most maxWidth wide.
 */
public class GlideVideoThumbnailLoader implements Html.VideoThumbnailGetter {
    private final Context context;

    public GlideVideoThumbnailLoader(Context context) {
        this.context = context;
    }

    @Override
    public void loadVideoThumbnail(String source, Callbacks callbacks, int maxWidth) {
        callbacks.onThumbnailLoading(null);
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(context, Uri.parse(source));
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                callbacks.onThumbnailFailed();
                return;
            }
            if (frame.getWidth() > maxWidth) {
                frame = Bitmap.createScaledBitmap(frame, maxWidth, frame.getHeight() * maxWidth / frame.getWidth(), true);
            }
            callbacks.onThumbnailLoaded(new BitmapDrawable(context.getResources(), frame));
        } catch (RuntimeException | IOException e) {
            callbacks.onThumbnailFailed();
        }
    }
}

// Stand-in for the Aztec editor library (org.wordpress.aztec), which no registry here serves:
// only the members this app calls, written from its callers. Android's Html converts between
// HTML and styled text; images and videos are media spans that carry their attributes.
package org.wordpress.aztec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.widget.EditText;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.List;

public class AztecText extends EditText {
    private Html.VideoThumbnailGetter videoThumbnailGetter;

    public AztecText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnImageTappedListener {
        void onImageTapped(AztecAttributes attrs, int naturalWidth, int naturalHeight);
    }

    public interface OnVideoTappedListener {
        void onVideoTapped(AztecAttributes attrs);
    }

    public interface OnAudioTappedListener {
        void onAudioTapped(AztecAttributes attrs);
    }

    public interface OnMediaDeletedListener {
        void onMediaDeleted(AztecAttributes attrs);
    }

    public interface OnVideoInfoRequestedListener {
        void onVideoInfoRequested(AztecAttributes attrs);
    }

    public interface AttributePredicate {
        boolean matches(Attributes attrs);
    }

    /**
     * An image or a video in the text, drawn with its overlays on top.
     */
    private static class MediaSpan extends ImageSpan {
        private AztecAttributes attributes;
        private final SparseArray<Drawable> overlays = new SparseArray<>();
        private final SparseIntArray gravities = new SparseIntArray();

        MediaSpan(Drawable drawable, AztecAttributes attributes) {
            super(drawable);
            this.attributes = attributes;
        }

        @Override
        public String getSource() {
            return attributes.getValue("src");
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
            Rect bounds = getDrawable().getBounds();
            Rect media = new Rect((int) x, bottom - bounds.height(), (int) x + bounds.width(), bottom);
            for (int i = 0; i < overlays.size(); i++) {
                Drawable overlay = overlays.valueAt(i);
                int width = Math.max(overlay.getIntrinsicWidth(), overlay.getBounds().width());
                int height = Math.max(overlay.getIntrinsicHeight(), overlay.getBounds().height());
                Rect place = new Rect();
                Gravity.apply(gravities.get(overlays.keyAt(i)), width, height, media, place);
                overlay.setBounds(place);
                overlay.draw(canvas);
            }
        }
    }

    public void fromHtml(String source, boolean isInit) {
        // isInit is ignored, and the whole text is replaced by Android's legacy-mode parse.
        setText(android.text.Html.fromHtml(source, android.text.Html.FROM_HTML_MODE_LEGACY));
    }

    public String toHtml(boolean withCursorTag) {
        // withCursorTag is ignored here, so the HTML never marks the cursor, whereas in the Aztec
        // library true puts a cursor marker into the returned HTML.
        return android.text.Html.toHtml(getText(), android.text.Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
    }

    public void insertImage(Drawable drawable, Attributes attributes) {
        insertMedia(drawable, attributes);
    }

    public void insertVideo(Drawable drawable, Attributes attributes) {
        insertMedia(drawable, attributes);
    }

    private void insertMedia(Drawable drawable, Attributes attributes) {
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Editable text = getText();
        int start = Math.max(getSelectionStart(), 0);
        text.insert(start, "\uFFFC");
        text.setSpan(new MediaSpan(drawable, new AztecAttributes(attributes)), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private List<MediaSpan> mediaSpans(AttributePredicate predicate) {
        List<MediaSpan> found = new ArrayList<>();
        for (MediaSpan span : getText().getSpans(0, getText().length(), MediaSpan.class)) {
            if (predicate.matches(span.attributes)) {
                found.add(span);
            }
        }
        return found;
    }

    public List<AztecAttributes> getAllElementAttributes(AttributePredicate predicate) {
        List<AztecAttributes> attributes = new ArrayList<>();
        for (MediaSpan span : mediaSpans(predicate)) {
            attributes.add(span.attributes);
        }
        return attributes;
    }

    public void updateElementAttributes(AttributePredicate predicate, AztecAttributes attributes) {
        for (MediaSpan span : mediaSpans(predicate)) {
            span.attributes = attributes;
        }
    }

    public void setOverlay(AttributePredicate predicate, int index, Drawable overlay, int gravity) {
        for (MediaSpan span : mediaSpans(predicate)) {
            span.overlays.put(index, overlay);
            span.gravities.put(index, gravity);
        }
        invalidate();
    }

    public void setOverlayLevel(AttributePredicate predicate, int index, int level) {
        for (MediaSpan span : mediaSpans(predicate)) {
            Drawable overlay = span.overlays.get(index);
            if (overlay != null) {
                overlay.setLevel(level);
            }
        }
        invalidate();
    }

    public void clearOverlays(AttributePredicate predicate) {
        for (MediaSpan span : mediaSpans(predicate)) {
            span.overlays.clear();
            span.gravities.clear();
        }
        invalidate();
    }

    /**
     * Sets the matching spans again, so that the text lays them out anew.
     */
    public void resetAttributedMediaSpan(AttributePredicate predicate) {
        Editable text = getText();
        for (MediaSpan span : mediaSpans(predicate)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void refreshText() {
        invalidate();
    }

    public int getMaxImagesWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public Html.VideoThumbnailGetter getVideoThumbnailGetter() {
        return videoThumbnailGetter;
    }

    public void setVideoThumbnailGetter(Html.VideoThumbnailGetter videoThumbnailGetter) {
        this.videoThumbnailGetter = videoThumbnailGetter;
    }

    /**
     * This stand-in treats paragraphs one way only, so the mode is not kept.
     */
    public void setCalypsoMode(boolean calypsoMode) {
    }
}

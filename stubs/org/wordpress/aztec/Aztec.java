// Stand-in for the Aztec editor library (org.wordpress.aztec), which no registry here serves:
// only the members this app calls, written from its callers.
package org.wordpress.aztec;

import org.wordpress.aztec.plugins.IAztecPlugin;
import org.wordpress.aztec.plugins.IMediaToolbarButton;
import org.wordpress.aztec.source.SourceViewEditText;
import org.wordpress.aztec.toolbar.AztecToolbar;
import org.wordpress.aztec.toolbar.IAztecToolbarClickListener;

/**
 * Joins the visual editor, the source editor and the toolbar.
 */
public class Aztec {
    private final AztecText visualEditor;
    private final SourceViewEditText sourceEditor;
    private final AztecToolbar toolbar;
    private Html.ImageGetter imageGetter;
    private AztecText.OnImageTappedListener onImageTappedListener;
    private AztecText.OnVideoTappedListener onVideoTappedListener;
    private AztecText.OnAudioTappedListener onAudioTappedListener;
    private AztecText.OnMediaDeletedListener onMediaDeletedListener;
    private AztecText.OnVideoInfoRequestedListener onVideoInfoRequestedListener;

    private Aztec(AztecText visualEditor, SourceViewEditText sourceEditor, AztecToolbar toolbar, IAztecToolbarClickListener toolbarClickListener) {
        this.visualEditor = visualEditor;
        this.sourceEditor = sourceEditor;
        this.toolbar = toolbar;
        toolbar.setEditor(visualEditor, sourceEditor);
        toolbar.setToolbarListener(toolbarClickListener);
    }

    public static Aztec with(AztecText visualEditor, SourceViewEditText sourceEditor, AztecToolbar toolbar, IAztecToolbarClickListener toolbarClickListener) {
        return new Aztec(visualEditor, sourceEditor, toolbar, toolbarClickListener);
    }

    public Aztec setImageGetter(Html.ImageGetter imageGetter) {
        this.imageGetter = imageGetter;
        return this;
    }

    public Aztec setVideoThumbnailGetter(Html.VideoThumbnailGetter videoThumbnailGetter) {
        visualEditor.setVideoThumbnailGetter(videoThumbnailGetter);
        return this;
    }

    public Aztec setOnImageTappedListener(AztecText.OnImageTappedListener listener) {
        onImageTappedListener = listener;
        return this;
    }

    public Aztec setOnVideoTappedListener(AztecText.OnVideoTappedListener listener) {
        onVideoTappedListener = listener;
        return this;
    }

    public Aztec setOnAudioTappedListener(AztecText.OnAudioTappedListener listener) {
        onAudioTappedListener = listener;
        return this;
    }

    public Aztec setOnMediaDeletedListener(AztecText.OnMediaDeletedListener listener) {
        onMediaDeletedListener = listener;
        return this;
    }

    public Aztec setOnVideoInfoRequestedListener(AztecText.OnVideoInfoRequestedListener listener) {
        onVideoInfoRequestedListener = listener;
        return this;
    }

    /**
     * A media toolbar button goes on the toolbar's media bar.
     */
    public Aztec addPlugin(IAztecPlugin plugin) {
        if (plugin instanceof IMediaToolbarButton) {
            toolbar.addMediaToolbarButton((IMediaToolbarButton) plugin);
        }
        return this;
    }

    public AztecText getVisualEditor() {
        return visualEditor;
    }

    public SourceViewEditText getSourceEditor() {
        return sourceEditor;
    }

    public AztecToolbar getToolbar() {
        return toolbar;
    }

    /**
     * The source editor of this stand-in keeps no undo history, so there is none to start over.
     */
    public void initSourceEditorHistory() {
    }
}

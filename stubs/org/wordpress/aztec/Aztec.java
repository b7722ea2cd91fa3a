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

    /**
     * The visual editor of this stand-in shows media as the drawables it is handed, and never
     * reports a tap on media, so neither the image getter nor the media listeners are kept.
     */
    public Aztec setImageGetter(Html.ImageGetter imageGetter) {
        return this;
    }

    public Aztec setVideoThumbnailGetter(Html.VideoThumbnailGetter videoThumbnailGetter) {
        visualEditor.setVideoThumbnailGetter(videoThumbnailGetter);
        return this;
    }

    public Aztec setOnImageTappedListener(AztecText.OnImageTappedListener listener) {
        return this;
    }

    public Aztec setOnVideoTappedListener(AztecText.OnVideoTappedListener listener) {
        return this;
    }

    public Aztec setOnAudioTappedListener(AztecText.OnAudioTappedListener listener) {
        return this;
    }

    public Aztec setOnMediaDeletedListener(AztecText.OnMediaDeletedListener listener) {
        return this;
    }

    public Aztec setOnVideoInfoRequestedListener(AztecText.OnVideoInfoRequestedListener listener) {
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

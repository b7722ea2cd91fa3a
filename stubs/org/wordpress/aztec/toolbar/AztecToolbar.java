// Stand-in for the Aztec editor library (org.wordpress.aztec), which no registry here serves:
// only the members this app calls, written from its callers.
package org.wordpress.aztec.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import org.wordpress.aztec.AztecText;
import org.wordpress.aztec.plugins.IMediaToolbarButton;
import org.wordpress.aztec.source.SourceViewEditText;

/**
 * The editor's toolbar: an HTML button that switches between the visual and the source editor,
 * and a media bar.
 */
public class AztecToolbar extends LinearLayout {
    private final LinearLayout mediaToolbar;
    private IAztecToolbarClickListener toolbarListener;
    private AztecText visualEditor;
    private SourceViewEditText sourceEditor;

    public AztecToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Button html = new Button(context);
        html.setText("HTML");
        html.setOnClickListener(v -> toolbarListener.onToolbarHtmlButtonClicked());
        addView(html);
        mediaToolbar = new LinearLayout(context);
        addView(mediaToolbar);
    }

    public void setEditor(AztecText visualEditor, SourceViewEditText sourceEditor) {
        this.visualEditor = visualEditor;
        this.sourceEditor = sourceEditor;
    }

    public void setToolbarListener(IAztecToolbarClickListener toolbarListener) {
        this.toolbarListener = toolbarListener;
    }

    public void addMediaToolbarButton(IMediaToolbarButton button) {
        button.inflateButton(mediaToolbar);
    }

    public void toggleMediaToolbar() {
        mediaToolbar.setVisibility(mediaToolbar.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    /**
     * Shows the other editor and carries the HTML across.
     */
    public void toggleEditorMode() {
        if (visualEditor.getVisibility() == VISIBLE) {
            sourceEditor.displayStyledAndFormattedHtml(visualEditor.toHtml(false));
            visualEditor.setVisibility(GONE);
            sourceEditor.setVisibility(VISIBLE);
        } else {
            visualEditor.fromHtml(sourceEditor.getText().toString(), false);
            sourceEditor.setVisibility(GONE);
            visualEditor.setVisibility(VISIBLE);
        }
    }
}

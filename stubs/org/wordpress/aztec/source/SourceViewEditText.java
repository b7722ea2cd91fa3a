// Stand-in for the Aztec editor library (org.wordpress.aztec), which no registry here serves:
// only the members this app calls, written from its callers.
package org.wordpress.aztec.source;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The HTML source editor.
 */
public class SourceViewEditText extends EditText {

    public SourceViewEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void displayStyledAndFormattedHtml(String source) {
        setText(source);
    }

    /**
     * This stand-in treats paragraphs one way only, so the mode is not kept.
     */
    public void setCalypsoMode(boolean calypsoMode) {
    }
}

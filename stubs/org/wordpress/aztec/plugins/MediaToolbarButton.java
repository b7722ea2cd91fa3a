// Stand-in for the Aztec editor library (org.wordpress.aztec), which no registry here serves:
// only the members this app calls, written from its callers.
package org.wordpress.aztec.plugins;

import android.view.ViewGroup;
import android.widget.Button;

import org.wordpress.aztec.toolbar.AztecToolbar;
import org.wordpress.aztec.toolbar.IToolbarAction;

/**
 * A media bar button with a label, whose click goes to its click listener.
 */
public abstract class MediaToolbarButton implements IMediaToolbarButton {
    private final AztecToolbar toolbar;
    private final IToolbarAction action;
    private final int label;
    private IMediaToolbarClickListener clickListener;

    protected MediaToolbarButton(AztecToolbar toolbar, IToolbarAction action, int label) {
        this.toolbar = toolbar;
        this.action = action;
        this.label = label;
    }

    @Override
    public IToolbarAction getAction() {
        return action;
    }

    @Override
    public void setMediaToolbarButtonClickListener(IMediaToolbarClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void inflateButton(ViewGroup parent) {
        Button button = new Button(toolbar.getContext());
        button.setId(action.getButtonId());
        button.setText(label);
        button.setOnClickListener(v -> clickListener.onClick(v));
        parent.addView(button);
    }
}

// Stand-in for the Aztec editor library (org.wordpress.aztec), which no registry here serves:
// only the members this app calls, written from its callers.
package org.wordpress.aztec.plugins;

import android.view.View;
import android.view.ViewGroup;

import org.wordpress.aztec.toolbar.IToolbarAction;

/**
 * A button of the toolbar's media bar.
 */
public interface IMediaToolbarButton extends IAztecPlugin {
    IToolbarAction getAction();

    void setMediaToolbarButtonClickListener(IMediaToolbarClickListener clickListener);

    /**
     * Adds the button's view, with the action's buttonId, to the media bar.
     */
    void inflateButton(ViewGroup parent);

    interface IMediaToolbarClickListener {
        void onClick(View view);
    }
}

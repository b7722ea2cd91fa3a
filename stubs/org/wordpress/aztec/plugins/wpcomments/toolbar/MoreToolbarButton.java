// Stand-in for the Aztec editor library (org.wordpress.aztec), which no registry here serves:
// only the members this app calls, written from its callers.
package org.wordpress.aztec.plugins.wpcomments.toolbar;

import org.wordpress.aztec.AztecText;
import org.wordpress.aztec.plugins.IAztecPlugin;

/**
 * Inserts a more comment. This stand-in only takes its place among the editor's plugins.
 */
public class MoreToolbarButton implements IAztecPlugin {

    public MoreToolbarButton(AztecText visualEditor) {
    }
}

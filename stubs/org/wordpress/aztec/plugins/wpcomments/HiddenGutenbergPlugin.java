// Stand-in for the Aztec editor library (org.wordpress.aztec), which no registry here serves:
// only the members this app calls, written from its callers.
package org.wordpress.aztec.plugins.wpcomments;

import org.wordpress.aztec.AztecText;
import org.wordpress.aztec.plugins.IAztecPlugin;

/**
 * Keeps block editor comments out of sight. This stand-in only takes its place among the editor's plugins.
 */
public class HiddenGutenbergPlugin implements IAztecPlugin {

    public HiddenGutenbergPlugin(AztecText visualEditor) {
    }
}

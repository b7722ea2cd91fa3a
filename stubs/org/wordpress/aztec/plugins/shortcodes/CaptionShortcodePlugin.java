// Stand-in for the Aztec editor library (org.wordpress.aztec), which no registry here serves:
// only the members this app calls, written from its callers.
package org.wordpress.aztec.plugins.shortcodes;

import org.wordpress.aztec.AztecText;
import org.wordpress.aztec.plugins.IAztecPlugin;

/**
 * Shows [caption] shortcodes as captioned images. This stand-in only takes its place among the editor's plugins.
 */
public class CaptionShortcodePlugin implements IAztecPlugin {

    public CaptionShortcodePlugin(AztecText visualEditor) {
    }
}

// Stand-in for the Aztec editor library (org.wordpress.aztec), which no registry here serves:
// only the members this app calls, written from its callers.
package org.wordpress.aztec.plugins;

/**
 * Writes underlined text as a CSS text-decoration. This stand-in only takes its place among the editor's plugins.
 */
public class CssUnderlinePlugin implements IAztecPlugin {
}

// Stand-in for the Aztec editor library (org.wordpress.aztec), which no registry here serves:
// only the members this app calls, written from its callers.
package org.wordpress.aztec.plugins;

/**
 * Something added to the editor with Aztec.addPlugin.
 */
public interface IAztecPlugin {
}

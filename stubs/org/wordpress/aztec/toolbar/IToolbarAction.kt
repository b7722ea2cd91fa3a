// Stand-in for the Aztec editor library (org.wordpress.aztec), which no registry here serves:
// only the members this app calls or overrides, written from its callers.
package org.wordpress.aztec.toolbar

import org.wordpress.aztec.ITextFormat

/**
 * A toolbar button: its view id, its kind and the formats it applies.
 */
interface IToolbarAction {
    val buttonId: Int
    val actionType: ToolbarActionType
    val textFormats: Set<ITextFormat>
}

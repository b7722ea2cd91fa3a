// Stand-in for the Aztec editor library (org.wordpress.aztec), which no registry here serves:
// only the members this app calls or overrides, written from its callers.
package org.wordpress.aztec.spans

import android.text.Layout
import org.wordpress.aztec.AztecAttributes

/**
 * A span over whole block elements of the editor's text.
 */
interface IAztecBlockSpan {
    val TAG: String
    var attributes: AztecAttributes
    var nestingLevel: Int
    var align: Layout.Alignment?
    var endBeforeBleed: Int
    var startBeforeCollapse: Int
}

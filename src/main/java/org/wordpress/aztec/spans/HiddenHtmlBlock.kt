/*
 * A block span that carries its tag, attributes and nesting level, leaves alignment unset and
 * starts both position fields at -1.
 */
package org.wordpress.aztec.spans

class HiddenHtmlBlock(
        override val TAG: String,
        override var attributes: org.wordpress.aztec.AztecAttributes = org.wordpress.aztec.AztecAttributes(),
        override var nestingLevel: Int) : IAztecBlockSpan {

    override var align: android.text.Layout.Alignment? = null
    override var endBeforeBleed = -1
    override var startBeforeCollapse = -1

}

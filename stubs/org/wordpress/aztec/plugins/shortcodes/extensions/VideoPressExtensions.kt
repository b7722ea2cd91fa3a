// Stand-in for the Aztec editor library (org.wordpress.aztec), which no registry here serves:
// only the members this app calls, written from its callers.
package org.wordpress.aztec.plugins.shortcodes.extensions

import org.wordpress.aztec.AztecText

/** The attribute that keeps a VideoPress video's own address. */
val ATTRIBUTE_VIDEOPRESS_HIDDEN_SRC = "hiddensrc"

/** The attribute that keeps a VideoPress video's id. */
val ATTRIBUTE_VIDEOPRESS_HIDDEN_ID = "hiddenid"

/**
 * Gives the VideoPress video with that id its thumbnail as src and its video address.
 */
fun AztecText.updateVideoPressThumb(thumbURL: String, videoURL: String, videoPressID: String) {
    val predicate = AztecText.AttributePredicate { it.getValue(ATTRIBUTE_VIDEOPRESS_HIDDEN_ID) == videoPressID }
    for (attributes in getAllElementAttributes(predicate)) {
        attributes.setValue("src", thumbURL)
        attributes.setValue(ATTRIBUTE_VIDEOPRESS_HIDDEN_SRC, videoURL)
        updateElementAttributes(predicate, attributes)
    }
    refreshText()
}

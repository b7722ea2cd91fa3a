/*
 * Defines two toolbar actions, gallery and camera, each bound to a button id from the app's
 * resources and typed as OTHER.
 */
package ru.elvetor.wpac.Utilities.Editor

import org.wordpress.aztec.AztecTextFormat
import org.wordpress.aztec.ITextFormat
import org.wordpress.aztec.toolbar.IToolbarAction
import org.wordpress.aztec.toolbar.ToolbarActionType
import ru.elvetor.wpac.R

enum class MediaToolbarAction(override val buttonId: Int,
                               override val actionType: ToolbarActionType,
                               override val textFormats: Set<ITextFormat> =
                                       emptySet()) : IToolbarAction {
    /**
     * Both entries pass a set holding FORMAT_NONE instead of relying on the empty default set of
     * text formats.
     */
    GALLERY(R.id.media_bar_button_gallery, ToolbarActionType.OTHER,
            setOf(AztecTextFormat.FORMAT_NONE)),
    CAMERA(R.id.media_bar_button_camera, ToolbarActionType.OTHER,
            setOf(AztecTextFormat.FORMAT_NONE))
}

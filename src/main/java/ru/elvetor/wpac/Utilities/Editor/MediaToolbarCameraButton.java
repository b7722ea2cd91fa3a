package ru.elvetor.wpac.Utilities.Editor;

import org.wordpress.aztec.plugins.MediaToolbarButton;
import org.wordpress.aztec.toolbar.AztecToolbar;

import ru.elvetor.wpac.R;

/**
 * The camera button of the editor's media bar.
 */
public class MediaToolbarCameraButton extends MediaToolbarButton {

    public MediaToolbarCameraButton(AztecToolbar toolbar) {
        super(toolbar, MediaToolbarAction.CAMERA, R.string.camera);
    }
}

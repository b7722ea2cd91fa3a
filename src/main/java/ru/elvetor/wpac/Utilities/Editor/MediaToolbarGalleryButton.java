package ru.elvetor.wpac.Utilities.Editor;

import org.wordpress.aztec.plugins.MediaToolbarButton;
import org.wordpress.aztec.toolbar.AztecToolbar;

import ru.elvetor.wpac.R;

/**
 * The gallery button of the editor's media bar.
 */
public class MediaToolbarGalleryButton extends MediaToolbarButton {

    public MediaToolbarGalleryButton(AztecToolbar toolbar) {
        super(toolbar, MediaToolbarAction.GALLERY, R.string.gallery);
    }
}

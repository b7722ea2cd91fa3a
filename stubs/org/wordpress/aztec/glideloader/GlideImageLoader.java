// Stand-in for the Aztec editor library (org.wordpress.aztec), which no registry here serves:
// only the members this app calls, written from its callers.
package org.wordpress.aztec.glideloader;

import android.content.Context;

import org.wordpress.aztec.Html;

/**
 * The editor's image getter.
 */
public class GlideImageLoader implements Html.ImageGetter {

    public GlideImageLoader(Context context) {
    }
}

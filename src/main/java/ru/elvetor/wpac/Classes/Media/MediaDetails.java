/*
 * Gson fills sizes from the "sizes" key; it stays null when that key is absent, so callers must
 * check it.
 */
package ru.elvetor.wpac.Classes.Media;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "media_details" of a media item.
 */
public class MediaDetails {

    @SerializedName("sizes")
    @Expose
    private Sizes sizes;

    public Sizes getSizes() {
        return sizes;
    }

}

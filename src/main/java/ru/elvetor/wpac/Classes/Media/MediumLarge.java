package ru.elvetor.wpac.Classes.Media;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "medium_large" image size, the one the posts list shows.
 */
public class MediumLarge {

    @SerializedName("source_url")
    @Expose
    private String sourceUrl;

    public String getSourceUrl() {
        return sourceUrl;
    }

}

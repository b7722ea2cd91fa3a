/*
 * Holds only the featured image's media_details, the step between a post's embedded list and the
 * image's sizes; it is null when that key is missing.
 */
package ru.elvetor.wpac.Classes.Posts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.elvetor.wpac.Classes.Media.MediaDetails;

/**
 * The embedded featured image of a post.
 */
public class WpFeaturedmedium_ {

    @SerializedName("media_details")
    @Expose
    private MediaDetails mediaDetails;

    public MediaDetails getMediaDetails() {
        return mediaDetails;
    }

}

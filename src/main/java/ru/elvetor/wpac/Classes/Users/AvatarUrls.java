package ru.elvetor.wpac.Classes.Users;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Avatar links by size in pixels: a user's "avatar_urls", a comment's "author_avatar_urls".
 */
public class AvatarUrls {

    @SerializedName("96")
    @Expose
    private String _96;

    public String get96() {
        return _96;
    }

}

package ru.elvetor.wpac.Classes.Posts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The embedded author of a post.
 */
public class Author_ {

    @SerializedName("name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }

}

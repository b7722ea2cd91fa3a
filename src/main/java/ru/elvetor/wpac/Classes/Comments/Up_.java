/*
 * Gson fills the embedded post's rendered title and its link from the keys named on the fields;
 * either one stays null if its key is absent.
 */
package ru.elvetor.wpac.Classes.Comments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.elvetor.wpac.Classes.Rendered;

/**
 * The embedded post a comment answers.
 */
public class Up_ {

    @SerializedName("title")
    @Expose
    private Rendered title;
    @SerializedName("link")
    @Expose
    private String link;

    public Rendered getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

}

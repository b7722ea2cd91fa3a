/*
 * Maps a JSON object holding "author" and "up" arrays onto two typed lists for Gson, with plain
 * accessors around them.
 */
package ru.elvetor.wpac.Classes.Comments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Embedded {

    /**
     * Both lists stay null when the key is absent from the JSON.
     */
    @SerializedName("author")
    @Expose
    private List<Author_> author = null;
    @SerializedName("up")
    @Expose
    private List<Up_> up = null;

    public Embedded() {
    }

    public Embedded(List<Author_> author, List<Up_> up) {
        super();
        this.author = author;
        this.up = up;
    }

    public List<Author_> getAuthor() {
        return author;
    }

    public void setAuthor(List<Author_> author) {
        this.author = author;
    }

    public List<Up_> getUp() {
        return up;
    }

    public void setUp(List<Up_> up) {
        this.up = up;
    }

}

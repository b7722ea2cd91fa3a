/*
 * Gson maps one post from the REST API onto this class through the keys named on its fields, and
 * nothing changes them after parsing. Title, content and excerpt arrive wrapped in Rendered, while
 * the author and the featured image come through Embedded.
 */
package ru.elvetor.wpac.Classes.Posts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.elvetor.wpac.Classes.Rendered;

/**
 * A post as the API returns it. "date" is the site's local time, like 2026-12-17T15:38:38.
 */
public class Post {

    /**
     * Stays 0 when the key is absent, as Gson leaves a missing int at its default.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("link")
    @Expose
    private String link;
    @SerializedName("title")
    @Expose
    private Rendered title;
    @SerializedName("content")
    @Expose
    private Rendered content;
    @SerializedName("excerpt")
    @Expose
    private Rendered excerpt;
    /**
     * Null unless the response carries "_embedded", so callers reaching the author or the image
     * must check it first.
     */
    @SerializedName("_embedded")
    @Expose
    private Embedded embedded;

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getLink() {
        return link;
    }

    public Rendered getTitle() {
        return title;
    }

    public Rendered getContent() {
        return content;
    }

    public Rendered getExcerpt() {
        return excerpt;
    }

    public Embedded getEmbedded() {
        return embedded;
    }

}

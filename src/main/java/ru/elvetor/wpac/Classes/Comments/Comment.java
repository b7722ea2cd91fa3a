/*
 * Gson maps one comment from the REST API onto this class: each @Expose field is filled from the
 * JSON key named in its @SerializedName, and getters hand the values out. The comment's content
 * comes wrapped in Rendered, avatar links in AvatarUrls and embedded resources in Embedded. Status
 * is the only field with a setter, so it is the only one a caller can change after parsing.
 */
package ru.elvetor.wpac.Classes.Comments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.elvetor.wpac.Classes.Rendered;
import ru.elvetor.wpac.Classes.Users.AvatarUrls;

/**
 * A comment as the API returns it. WordPress sends "author_email" only with context=edit.
 */
public class Comment {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("post")
    @Expose
    private int post;
    @SerializedName("parent")
    @Expose
    private int parent;
    /**
     * A user id. Like the other int fields, it stays 0 when its key is absent, since Gson leaves a
     * missing primitive at its Java default.
     */
    @SerializedName("author")
    @Expose
    private int author;
    @SerializedName("author_name")
    @Expose
    private String authorName;
    /**
     * Null whenever the response lacks this key, so callers must check it before use.
     */
    @SerializedName("author_email")
    @Expose
    private String authorEmail;
    @SerializedName("author_url")
    @Expose
    private String authorUrl;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("date_gmt")
    @Expose
    private String dateGmt;
    @SerializedName("content")
    @Expose
    private Rendered content;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("author_avatar_urls")
    @Expose
    private AvatarUrls authorAvatarUrls;
    /**
     * Set to null, so a response without "meta" leaves this null rather than an empty list.
     */
    @SerializedName("meta")
    @Expose
    private List<Object> meta = null;
    @SerializedName("_embedded")
    @Expose
    private Embedded embedded;

    public int getId() {
        return id;
    }

    public int getPost() {
        return post;
    }

    public int getParent() {
        return parent;
    }

    public int getAuthor() {
        return author;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorEmail() {
        return authorEmail;
    }

    public String getAuthorUrl() {
        return authorUrl;
    }

    public String getDate() {
        return date;
    }

    public String getDateGmt() {
        return dateGmt;
    }

    public Rendered getContent() {
        return content;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Lets a caller record a new status in this object without fetching the comment again.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public AvatarUrls getAuthorAvatarUrls() {
        return authorAvatarUrls;
    }

    public List<Object> getMeta() {
        return meta;
    }

    public Embedded getEmbedded() {
        return embedded;
    }

}

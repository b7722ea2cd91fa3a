/*
 * Holds a flat, settable copy of a comment's fields, taking the content as the plain string from
 * its rendered form instead of the nested object that Comment holds. One constructor leaves every
 * field null so the setters can fill it; the other copies everything from a Comment in one pass.
 * The class has setters but no getters.
 */
package ru.elvetor.wpac.Classes.Comments;

import java.util.List;

public class EditableComment {
    private Integer id;
    private Integer author;
    private String authorName;
    private String authorUrl;
    /**
     * Plain string taken from the source comment's rendered content.
     */
    private String content;
    private String date;
    private String dateGmt;
    private Integer parent;
    private Integer post;
    private String status;
    private List<Object> meta;

    public EditableComment() {
    }

    public EditableComment(Comment comment) {
        try {
            this.id = comment.getId();
            this.author = comment.getAuthor();
            this.authorName = comment.getAuthorName();
            this.authorUrl = comment.getAuthorUrl();
            this.content = comment.getContent().getRendered();
            this.date = comment.getDate();
            this.dateGmt = comment.getDateGmt();
            this.parent = comment.getParent();
            this.post = comment.getPost();
            this.status = comment.getStatus();
            this.meta = comment.getMeta();
        } catch (NullPointerException error) {
            error.printStackTrace();
        }
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setAuthor(Integer author) {
        this.author = author;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setAuthorUrl(String authorUrl) {
        this.authorUrl = authorUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDateGmt(String dateGmt) {
        this.dateGmt = dateGmt;
    }

    public void setParent(Integer parent) {
        this.parent = parent;
    }

    public void setPost(Integer post) {
        this.post = post;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMeta(List<Object> meta) {
        this.meta = meta;
    }
}

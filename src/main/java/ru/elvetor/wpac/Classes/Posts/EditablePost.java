package ru.elvetor.wpac.Classes.Posts;

/**
 * The body the editor sends to create or update a post.
 */
public class EditablePost {
    private String title;
    private String content;
    private String status;

    public String getContent() {
        return content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

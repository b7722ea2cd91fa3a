/*
 * Gson maps one user from the REST API onto this class through the keys named on its fields, and
 * nothing changes them after parsing. The JSON key "email" is stored in the field called
 * authorEmail. Object fields stay null when their key is absent.
 */
package ru.elvetor.wpac.Classes.Users;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A WordPress user. WordPress sends "email" and "roles" only with context=edit.
 */
public class User {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("email")
    @Expose
    private String authorEmail;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("link")
    @Expose
    private String link;
    /**
     * Set to null, so a response without "roles" leaves this null rather than an empty list.
     */
    @SerializedName("roles")
    @Expose
    private List<String> roles = null;
    @SerializedName("avatar_urls")
    @Expose
    private AvatarUrls avatarUrls;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAuthorEmail() {
        return authorEmail;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public List<String> getRoles() {
        return roles;
    }

    public AvatarUrls getAvatarUrls() {
        return avatarUrls;
    }

}

package ru.elvetor.wpac.Classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A field WordPress sends as {"rendered": "..."}: a post's title, content and excerpt, a
 * comment's content.
 */
public class Rendered {

    @SerializedName("rendered")
    @Expose
    private String rendered;

    public String getRendered() {
        return rendered;
    }

}

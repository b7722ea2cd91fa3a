/*
 * Gson model for a JSON object whose keys name image sizes, with each size mapped to its own type.
 * Every field has a plain getter and setter, and no field depends on another, so any subset of
 * sizes may be present.
 */
package ru.elvetor.wpac.Classes.Media;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Sizes {

    @SerializedName("thumbnail")
    @Expose
    private Thumbnail thumbnail;
    @SerializedName("medium")
    @Expose
    private Medium medium;
    /**
     * The underscore key "medium_large" differs from the camel-case field name, so the mapping has
     * to be spelled out.
     */
    @SerializedName("medium_large")
    @Expose
    private MediumLarge mediumLarge;
    @SerializedName("large")
    @Expose
    private Large large;
    @SerializedName("thumb-small")
    @Expose
    private ThumbSmall thumbSmall;
    @SerializedName("thumb-standard")
    @Expose
    private ThumbStandard thumbStandard;
    @SerializedName("thumb-medium")
    @Expose
    private ThumbMedium thumbMedium;
    @SerializedName("thumb-large")
    @Expose
    private ThumbLarge thumbLarge;
    @SerializedName("thumb-xlarge")
    @Expose
    private ThumbXlarge thumbXlarge;
    @SerializedName("thumb-xxlarge")
    @Expose
    private ThumbXxlarge thumbXxlarge;
    /**
     * Any size missing from the JSON leaves its field null, so callers that read a size, such as
     * getFull(), must check for null.
     */
    @SerializedName("full")
    @Expose
    private Full full;

    public Thumbnail getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Thumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Medium getMedium() {
        return medium;
    }

    public void setMedium(Medium medium) {
        this.medium = medium;
    }

    public MediumLarge getMediumLarge() {
        return mediumLarge;
    }

    public void setMediumLarge(MediumLarge mediumLarge) {
        this.mediumLarge = mediumLarge;
    }

    public Large getLarge() {
        return large;
    }

    public void setLarge(Large large) {
        this.large = large;
    }

    public ThumbSmall getThumbSmall() {
        return thumbSmall;
    }

    public void setThumbSmall(ThumbSmall thumbSmall) {
        this.thumbSmall = thumbSmall;
    }

    public ThumbStandard getThumbStandard() {
        return thumbStandard;
    }

    public void setThumbStandard(ThumbStandard thumbStandard) {
        this.thumbStandard = thumbStandard;
    }

    public ThumbMedium getThumbMedium() {
        return thumbMedium;
    }

    public void setThumbMedium(ThumbMedium thumbMedium) {
        this.thumbMedium = thumbMedium;
    }

    public ThumbLarge getThumbLarge() {
        return thumbLarge;
    }

    public void setThumbLarge(ThumbLarge thumbLarge) {
        this.thumbLarge = thumbLarge;
    }

    public ThumbXlarge getThumbXlarge() {
        return thumbXlarge;
    }

    public void setThumbXlarge(ThumbXlarge thumbXlarge) {
        this.thumbXlarge = thumbXlarge;
    }

    public ThumbXxlarge getThumbXxlarge() {
        return thumbXxlarge;
    }

    public void setThumbXxlarge(ThumbXxlarge thumbXxlarge) {
        this.thumbXxlarge = thumbXxlarge;
    }

    public Full getFull() {
        return full;
    }

    public void setFull(Full full) {
        this.full = full;
    }

}

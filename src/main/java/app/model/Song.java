/*
 * Data record for one song. Gson fills it from JSON through the annotated fields, or code builds
 * it through setters that each return this so the calls chain. Most fields are strings kept
 * exactly as received, including numeric-looking ones such as view, size and duration. A few
 * getters return fixed values instead of reading a field.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Represents a song with its attributes and metadata
 */
public class Song implements Serializable {

    // API related fields
    @SerializedName("id")
    @Expose
    private String id;

    /**
     * Gson reads this from the JSON key album_id, so the Java name and the JSON name differ.
     */
    @SerializedName("album_id")
    @Expose
    private String albumId;

    @SerializedName("title")
    @Expose
    private String title;

    /**
     * The JSON key is subTitle, with a capital T, and must match exactly.
     */
    @SerializedName("subTitle")
    @Expose
    private String subTitle;

    @SerializedName("album")
    @Expose
    private String album;

    @SerializedName("singer")
    @Expose
    private String singer;

    @SerializedName("url")
    @Expose
    private String url;

    /**
     * Kept as the received text, so any counting or arithmetic needs the caller to parse it.
     */
    @SerializedName("view")
    @Expose
    private String view;

    @SerializedName("download")
    @Expose
    private String download;

    @SerializedName("duration")
    @Expose
    private String duration;

    @SerializedName("size")
    @Expose
    private String size;

    @SerializedName("image")
    @Expose
    private String image;

    @SerializedName("cover")
    @Expose
    private String cover;

    // Other fields
    private String extra;

    /**
     * Starts false. Gson builds a Song through its implicit no-arg constructor, so this stays
     * false whenever the parsed JSON supplies no value for it.
     */
    private boolean enabled = false;

    private boolean hidden = false;




    /**
     * Setters
     */

    public Song setImage(String image) {
        this.image = image;
        return this;
    }

    /**
     * Ignores its argument and returns this, so a setter chain carries on.
     */
    public Song setReserved1(String reserverd) {
        return this;
    }

    public Song setSinger(String singer) {
        this.singer = singer;
        return this;
    }

    public Song setSize(String size) {
        this.size = size;
        return this;
    }

    public Song setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public Song setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public Song setTitle(String title) {
        this.title = title;
        return this;
    }

    public Song setUrl(String url) {
        this.url = url;
        return this;
    }

    public Song setView(String view) {
        this.view = view;
        return this;
    }

    /**
     * Getters
     */

    public String getAlbum() {
        return this.album;
    }

    public String getAlbumId() {
        return this.albumId;
    }

    /**
     * Always null, because no field backs it.
     */
    public String getLyrics() {
        return null;
    }

    /**
     * Returns the same fixed text for every song, independent of its fields.
     */
    public String getDisclaimer() {
        return "Please kindly inform to our team if you see any sound / content belong to your right. Thanks";
    }

    public String getDownload() {
        return this.download;
    }

    public String getDuration() {
        return this.duration;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Always null and not linked to setReserved1 or setReserved2, which store nothing.
     */
    public String getReserved() {
        return null;
    }

    public String getSinger() {
        return this.singer;
    }

    public String getSize() {
        return this.size;
    }

    public String getSubTitle() {
        return this.subTitle;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }

    public String getView() {
        return this.view;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    /**
     * Setters
     */

    public Song setAlbum(String album) {
        this.album = album;
        return this;
    }

    public Song setAlbumId(String albumId) {
        this.albumId = albumId;
        return this;
    }

    public Song setCover(String cover) {
        this.cover = cover;
        return this;
    }

    /**
     * Like setReserved1, it keeps nothing and only returns this.
     */
    public Song setReserved2(String reserverd2) {
        return this;
    }

    public Song setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public Song setDownload(String download) {
        this.download = download;
        return this;
    }

    public Song setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    public Song setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    public Song setId(String id) {
        this.id = id;
        return this;
    }

}

/*
 * Video record whose id, title and image Gson fills from JSON; only the title is readable.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Video implements Serializable {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("image")
    @Expose
    private String image;

    /**
     * Getters
     */

    public String getDescription() {
        // Always null, regardless of the parsed data.
        return null;
    }

    public String getTitle() {
        return this.title;
    }

}

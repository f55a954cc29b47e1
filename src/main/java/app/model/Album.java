/*
 * Album record filled from JSON by Gson or built with the three-argument constructor; only id and
 * title have getters.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Represents an album with basic information
 */
public class Album implements Serializable {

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
    * Leaves every field null; Gson can use it before filling the fields from JSON.
    */
   public Album() {}
   
   public Album(String id, String title, String image) {
      this.id = id;
      this.title = title;
      this.image = image;
   }

   /**
     * Getters
     */

   public String getId() {
      return this.id;
   }
 
   /**
    * Always returns null, because no field backs it.
    */
   public String getDescription() {
      return null;
   }

   public String getTitle() {
      return this.title;
   }

}

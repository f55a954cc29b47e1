/*
 * Artist record whose id, title and image Gson fills from JSON; only id and title can be read
 * back.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Represents an artist or band with basic information
 */
public class Artist implements Serializable {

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

   public String getId() {
      return this.id;
   }

   /**
    * Always null, whatever the JSON held.
    */
   public String getDescription() {
      return null;
   }
 
   public String getTitle() {
      return this.title;
   }

}

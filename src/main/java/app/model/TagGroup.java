/*
 * Holds a named, categorized list of tag strings, set once by the constructor and read back
 * through getters.
 */
package app.model;

import java.io.Serializable;
import java.util.List;

public class TagGroup implements Serializable {

   private String name;
   
   private String category;
   
   private List<String> tags;

   public TagGroup() {}
 
   public TagGroup(String name, String category, List<String> tags) {
      this.name = name;
      this.category = category;
      this.tags = tags;
   }

   /**
    * Getters
    */
 
   public List<String> getTags() {
     // Returns the constructor's list itself rather than a copy, so a change through either
     // reference shows in both. After the no-arg constructor it returns null.
     return this.tags;
   }
 
   public String getName() {
     return this.name;
   }

   public String getCategory() {
      return this.category;
   }

}

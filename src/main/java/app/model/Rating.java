/*
 * Immutable pair of a value string and a display label, where the value can also be read as an
 * int.
 */
package app.model;

import java.io.Serializable;

/**
 * Represents a rating value with its label
 */
public class Rating implements Serializable {
    
    private String value;
    
    private String label;

   public Rating(String value, String label) {
      this.value = value;
      this.label = label;
   }

   /**
    * Getters
    */

   public String getValue() {
     return this.value;
   }

   /**
    * Any parse failure gives 0: "7" gives 7, while "7.5", "abc" or a null value all give 0.
    */
   public int getIntValue() {
      try {
         return Integer.parseInt(getValue());
      } catch (Exception e) {
         return 0;
      }
   }

   public String getLabel() {
     return this.label;
   }

}

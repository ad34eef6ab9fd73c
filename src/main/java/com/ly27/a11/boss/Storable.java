/*
 * Converts an object to and from a single text string for SaveUtil.
 */
package com.ly27.a11.boss;

public interface Storable {
   String toText();

   void fromText(String text);
}

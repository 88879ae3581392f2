/*
 * Lets a component receive a new java.awt.Color from a color source.
 */
package PelvoNia;

import java.awt.Color;

public interface ColorConsumer{
   public void setColor(Color c);
   }

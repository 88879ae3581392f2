/*
 * Adds a text label to a color consumer; ColorEditor uses it to caption its swatch.
 */
package PelvoNia;

public interface ColorConsumerWithLabel extends ColorConsumer {
   public void setLabel(String s);
   }

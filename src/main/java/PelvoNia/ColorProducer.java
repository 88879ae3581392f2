package PelvoNia;

import java.awt.Color;

// ColorProducer - a ColorConsumer that also returns a color
public interface ColorProducer extends ColorConsumer
   {
    /**
     * Returns the color this producer currently holds.
     */
    public Color getColor();
   }; // end ColorProducer

package PelvoNia;

import java.awt.Color;

/**
 * Anything whose 256-entry colour map JQCentral can hand to the colour map editor: a fractal
 * canvas or the trap window.
 */
public interface TransferCMap {
   public void transferColorMapTo(ColorMapOwner owner);
   /**
    * index is an entry of the 256-entry map, 0 to 255.
    */
   public Color getColorAt(int index);
   public void remapPixelIndices(int[] pixelMap);
   }

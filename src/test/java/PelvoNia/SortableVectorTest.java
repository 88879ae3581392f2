/*
 * Checks SortableVector.mappedQsort, which sorts the vector in place and returns a map from each
 * element's old index to its new one. One test sorts six colours, two of them equal, by a
 * three-key comparator and checks both the order and the map. The other sorts a palette full of
 * ties, remaps random pixel indices through the map, and checks each pixel keeps its colour.
 */
package PelvoNia;

import static org.junit.Assert.*;

import java.awt.Color;
import java.util.Random;
import org.junit.Test;

public class SortableVectorTest {

  // One channel of a Color as a sort key, like ColorMapEditor's RedCmp, GreenCmp and BlueCmp.
  static Cmp channel(final int shift) {
    // idNumber returns the shift, 16 for red, 8 for green and 0 for blue; cmp subtracts two 0 to
    // 255 channel values, so its result stays within -255 to 255.
    return new Cmp() {
      public int idNumber() { return shift; }
      public int cmp(Object a, Object b) {
        return ((((Color)a).getRGB() >> shift) & 255) - ((((Color)b).getRGB() >> shift) & 255);
      }
    };
  }

  // Primary, secondary and tertiary key, like ColorMapEditor's Cmp3.
  static final Cmp RGB = new Cmp() {
    Cmp[] keys = { channel(16), channel(8), channel(0) };
    public int idNumber() { return -1; }
    public int cmp(Object a, Object b) {
      for (Cmp k : keys) {
        int d = k.cmp(a, b);
        if (d != 0) return d;
      }
      return 0;
    }
  };

  @Test
  public void mapSendsEachElementToWhereItNowIs() {
    Color[] old = { new Color(2,0,0), new Color(1,5,0), new Color(1,5,0),
                    new Color(0,9,9), new Color(1,2,7), new Color(1,2,3) };
    SortableVector v = new SortableVector(old.length);
    for (Color c : old) v.addElement(c);
    int[] map = v.mappedQsort(RGB);
    assertEquals(old.length, map.length);
    for (int k = 0; k < old.length; k++) assertSame(old[k], v.elementAt(map[k]));
    for (int k = 1; k < v.size(); k++)
      assertTrue(RGB.cmp(v.elementAt(k-1), v.elementAt(k)) <= 0);
    // Sorted by red, then green, then blue, (0,9,9) comes first and (2,0,0) last, so old index 3
    // goes to 0 and old index 0 goes to 5.
    assertEquals(5, map[0]);
    assertEquals(0, map[3]);
  }

  @Test
  public void remappedImageKeepsEveryPixelsColour() {
    Random r = new Random(7);
    Color[] cmap = new Color[256];
    SortableVector v = new SortableVector(256);
    for (int i = 0; i < 256; i++) {  // few channel values, so many ties
      cmap[i] = new Color(r.nextInt(3)*127, r.nextInt(3)*127, r.nextInt(3)*127);
      v.addElement(cmap[i]);
    }
    byte[] pixels = new byte[1000];
    r.nextBytes(pixels);
    byte[] before = pixels.clone();
    int[] pixelMap = v.mappedQsort(RGB);
    // As Q1ImageProducer.remapPixelIndices does: newIndex = pixelMap[oldIndex], signed bytes.
    for (int i = 0; i < pixels.length; i++) {
      int newIndex = pixelMap[pixels[i] & 255];
      // Indices above 127 are stored as negative bytes, so 200 becomes -56, and the & 255 on
      // reading turns it back into 200.
      pixels[i] = (byte)(newIndex > 127 ? newIndex - 256 : newIndex);
    }
    for (int i = 0; i < pixels.length; i++)
      assertSame(cmap[before[i] & 255], v.elementAt(pixels[i] & 255));
  }
}

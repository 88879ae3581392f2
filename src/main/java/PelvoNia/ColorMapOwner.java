package PelvoNia;

import java.awt.Color;

  /** ColorMapOwner - anything that can use, store, manipulate, or modify a color map */

public interface ColorMapOwner
  {public void setIndexAndColor(int index,Color c,boolean doImageP);
  };

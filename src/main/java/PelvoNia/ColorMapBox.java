/*
 * Shows a grid of color cells with hex digit labels along the top and left edges, keeps the colors
 * in an array, and edits ranges of it: interpolated ramps in RGB or HSB, sorting, hue rotation,
 * and saturation or brightness scaling. Each range edit writes the array and reports changed
 * entries to the editor's own parent through setIndexAndColor, with the last flag true only on the
 * final entry. It then repaints and resets the editor's color swatch when the edited entry lies in
 * the range. Cell sizes come from the component's bounds and are recomputed in paint. A mouse
 * press maps a pixel to a cell and reports it to the editor with its offsetIntoColorMap added.
 */
package PelvoNia;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
							ColorMapBox
							-----------
    This is an input window for manipulating a 16 by 16 (256) color map
*/
class ColorMapBox extends Canvas implements MouseListener
  {Color[] colors; //the data
   /**
    * Editor that owns this box; its colorEditor shows the chosen color and its parent receives
    * every changed entry.
    */
   ColorMapEditor parent;
   int rows,
       columns,
       height,
       width,
       rectWidth,
       rectHeight;
   /**
    * Cell count, rows times columns, set in the constructor; localColorMapIndex is the slot that
    * setColor writes.
    */
   int numberOfColors=1,
       localColorMapIndex=0;
   /**
    * Hex digits used for the axis labels and for the debug printout of range bounds.
    */
   String[] hex={"0","1","2","3","4","5","6","7",
                 "8","9","A","B","C","D","E","F"
                };

   /**
    * Bounds are usually empty before layout, so width and rectWidth can start at 0 until paint or
    * getIndexMouse recompute them. One extra row and column are kept for labels: 16 rows in a
    * 289-pixel box give rectHeight 289/17 = 17. Every cell starts black, and the editor's
    * colorEditor must already exist because the first color is pushed to it here.
    */
   ColorMapBox (ColorMapEditor target, int rowCount, int columnCount, int boxHeight )
     {parent=target;
      rows=rowCount; columns=columnCount; height=boxHeight;
      width=getBounds().width;
      rectWidth=width/(columns+1);
      rectHeight=height/(rows+1);
      numberOfColors=rows*columns;
      colors=new Color[numberOfColors];
      for (int i=0;i<numberOfColors;i++) {colors[i]=Color.black;};
      parent.colorEditor.setColor(colors[0]);
      addMouseListener(this);
      }; //end of constructor

   /**
    * Fills the entries strictly between index1 and index2 by linear interpolation from color1 to
    * color2, leaving both ends as they are. rgbP picks RGB; otherwise hueUpP picks HSB with the
    * hue rising, and the last branch uses HSB with the hue falling. Saturation and brightness move
    * linearly in both HSB branches.
    */
   public void rampColors(int index1,Color color1,
                          int index2,Color color2,
                          int editIndex,
                          boolean rgbP,
                          boolean hueUpP)
     {int r=color1.getRed(),
          g=color1.getGreen(),
          b=color1.getBlue();
	  // A range that runs past the end wraps: index1=250 and index2=5 with 256 colors give
	  // index2=261, so i runs 251..260 and i%256 writes 251..255 then 0..4.
	  if (index1>index2) {index2+=numberOfColors;} // wrap around
	  double deltaIndex=index2-index1;
      if (deltaIndex==0) {return;} // nothing changes if only one in subrange.
      if (rgbP)
        {double incR=(color2.getRed()-r)/deltaIndex,
                incG=(color2.getGreen()-g)/deltaIndex,
                incB=(color2.getBlue()-b)/deltaIndex;
         int red,green,blue,colorIndex;
         Color newColor;
         // Each step adds inc times the per-step change to the start value, truncating toward zero
         // and clamping to 0..255; from red 0 to 255 over 11 steps incR is about 23.18, so the
         // first entry gets 23. Only the last interior entry is reported with the flag true, and
         // adjacent ends write nothing.
         for (int i=index1+1,inc=1;i<index2;i++,inc++)
           {red  =Math.max(0,Math.min(255,r+(int)(inc*incR)));
            green=Math.max(0,Math.min(255,g+(int)(inc*incG)));
            blue =Math.max(0,Math.min(255,b+(int)(inc*incB)));
            colorIndex=i%numberOfColors;
            newColor=new Color(red,green,blue);
	        colors[colorIndex]=newColor;
            parent.parent.setIndexAndColor(colorIndex,newColor,i==(index2-1));
           };
        } //end if -rgbp
      else if (hueUpP)
        {float[] hsb1=Color.RGBtoHSB(r,g,b,(new float[3])),
                 hsb2=Color.RGBtoHSB(color2.getRed(),color2.getGreen(),color2.getBlue(),(new float[3]));
         // The hue gap is taken modulo 1 so the hue always climbs: hue 0.9 to 0.1 gives -0.8+1 =
         // 0.2, which over 4 steps is 0.05 each, producing 0.95, 0.0 and 0.05.
         double inch=hsb2[0]-hsb1[0];
         if (inch<0) {inch+=1.0;}
         inch/=deltaIndex;
         double incs=(hsb2[1]-hsb1[1])/deltaIndex,
                inci=(hsb2[2]-hsb1[2])/deltaIndex;
         float newh,news,newi;
         int colorIndex;
         Color newColor;
         for (int i=index1+1,inc=1;i<index2;i++,inc++)
           {newh=(float)Math.max(0.0,Math.min(1.0,(2.0+hsb1[0]+(inc*inch))%1.0));
            news=(float)Math.max(0.0,Math.min(1.0,hsb1[1]+(inc*incs)));
            newi=(float)Math.max(0.0,Math.min(1.0,hsb1[2]+(inc*inci)));
            colorIndex=i%numberOfColors;
            newColor=Color.getHSBColor(newh,news,newi);
	        colors[colorIndex]=newColor;
            parent.parent.setIndexAndColor(colorIndex,newColor,i==(index2-1));
           };
        } //end if -hueUpP
      else
        {float[] hsb1=Color.RGBtoHSB(r,g,b,(new float[3])),
                 hsb2=Color.RGBtoHSB(color2.getRed(),color2.getGreen(),color2.getBlue(),(new float[3]));
         // Here the gap is measured downward, start minus end modulo 1, so the hue falls through
         // the steps.
         double inch=hsb1[0]-hsb2[0];
         if (inch<0) {inch+=1.0;}
         inch/=deltaIndex;
         double incs=(hsb2[1]-hsb1[1])/deltaIndex,
                inci=(hsb2[2]-hsb1[2])/deltaIndex;
         float newh,news,newi;
         int colorIndex;
         Color newColor;
         for (int i=index1+1,inc=1;i<index2;i++,inc++)
           {newh=(float)Math.max(0.0,Math.min(1.0,(2.0+hsb1[0]-(inc*inch))%1.0));
            news=(float)Math.max(0.0,Math.min(1.0,hsb1[1]+(inc*incs)));
            newi=(float)Math.max(0.0,Math.min(1.0,hsb1[2]+(inc*inci)));
            colorIndex=i%numberOfColors;
            newColor=Color.getHSBColor(newh,news,newi);
	        colors[colorIndex]=newColor;
            parent.parent.setIndexAndColor(colorIndex,newColor,i==(index2-1));
           };
        };
      repaint(); 
	  // The swatch is refreshed when editIndex is inside the unwrapped range or, after wrapping,
	  // at or below index2-numberOfColors; with 250..261 and 256 colors, editIndex 3 qualifies
	  // since 3 <= 5.
	  if (index1<=editIndex && editIndex<=index2 || 
		  editIndex<=(index2-numberOfColors) ) 
	    {parent.colorEditor.setColor(colors[editIndex]);
	    }; // end fix editor color
      }; // end rampColors
   /**
    * Sorts the colors from index1 to index2, both included, by comp, wrapping past 255, and
    * returns a 256 entry map from old slot to new slot.
    */
   public int[] sortColors(int index1,
                           int index2,
                           Cmp comp)
     {if (parent.debugP())
	    {System.out.println(
		 "ColorMapBox index1 = "+hex[index1/16]+hex[index1%16]+
		 "index2="+hex[index2/16]+hex[index2%16]
						 );
		};
	  // The wrap uses a fixed 256, so a range like 250..5 becomes 250..261 and every slot index is
	  // taken modulo 256.
	  if (index2<index1) {index2+=256;} // wrap around
	  SortableVector sortedColors=new SortableVector(index2-index1+1);
	  // Copies the range in order, so vector position k holds slot (index1+k)%256.
	  for (int i=index1;i<=index2;i++) {sortedColors.addElement(colors[i%256]);};
      if (parent.debugP())
	    {for (int i=0;i<sortedColors.size();i++)
		   {System.out.println("ColorMapBox sortedColors["+i+"] is "+colors[i]);
		   };
		};
       // subMap[k] is the position inside the range that the color at range position k before the
       // sort moves to.
       int[] subMap=sortedColors.mappedQsort(comp);
	  if (parent.debugP())
	    {for (int i=0;i<sortedColors.size();i++)
		   {System.out.println("  ColorMapBox sorted sortedColors["+i+
					          "] is "+colors[i]+" and subMap="+subMap[i]);
		   };
		};
	  //put resorted color back into colormap 
      int sortIndex=0;
	  // Writes the vector back over the same slots after mappedQsort, reporting each with the flag
	  // true only for the last slot.
	  for (int i=index1;i<=index2;i++)
	    {int allIndex=i%256;
		 if (parent.debugP())
	        {System.out.println("ColorMapBox sortIndex="+sortIndex+
							 "'s color="+sortedColors.elementAt(sortIndex)+
							 " put at location "+allIndex
							);
		    };
		 colors[allIndex]=(Color)sortedColors.elementAt(sortIndex);
         parent.parent.setIndexAndColor(allIndex,colors[allIndex],i==index2);
		 sortIndex++;
		};
      repaint(); 
	  // Only a range of all 256 entries starting at 0 already has a full length map.
	  if (subMap.length<256 || index1!=0)
	    {int[] fullMap=new int[256];
		 for (int i=0;i<256;i++) {fullMap[i]=i;};
		 sortIndex=0;
		 for (int i=index1;i<=index2;i++)
		   {fullMap[i%256]=(subMap[sortIndex]+index1)%256;
			sortIndex++;
		   };
         if (parent.debugP())
		   {System.out.println("  ColorMapBox fullMap:");
			for (int i=0;i<sortedColors.size();i++) 
                {System.out.print(" ["+i+"] = "+fullMap[i]);
                 if (i%16==0) {System.out.println(".");};
                };
		   };
		 return fullMap;
		}
      else
		{return subMap;
		}
     };// end sortColors

   /**
    * Rotates the hue of each colored entry from index1 to index2 inclusive, wrapping past 255,
    * keeping saturation and brightness.
    */
   public void rotateHues(int index1,
		                  int index2,
						  int editIndex,
		                  int degrees)
     {double deltaIndex=index2-index1;
      if (degrees==0) {return;}
      // Degrees are brought into 0..359 before becoming a fraction of a turn: -90 gives
      // ((-90%360)+360)%360 = 270, so hueInc is 0.75.
      float hueInc=(((degrees%360)+360)%360)/360.0f;
      float[] hsb1=(new float[3]);
      if (index2<index1) {index2+=256;} // wraparound case
      for (int i=index1;i<=index2;i++)
        {int colorIndex=i%256,
             r=colors[colorIndex].getRed(),
             g=colors[colorIndex].getGreen(),
             b=colors[colorIndex].getBlue();
         hsb1=Color.RGBtoHSB(r,g,b,(new float[3]));
         if (hsb1[1]>0.0f && hsb1[2]>0.0f) // grays and black keep their hue
           {float newHue=(float)Math.max(0.0,Math.min(1.0,((hsb1[0]+hueInc)%1)));
            Color newColor=Color.getHSBColor(newHue,hsb1[1],hsb1[2]);
            colors[colorIndex]=newColor;
            parent.parent.setIndexAndColor(colorIndex,colors[colorIndex],i==index2);
           }
         else if (i==index2)
            {parent.parent.setIndexAndColor(colorIndex,colors[colorIndex],true);
            };
        };
      repaint();
	  if (index1<=editIndex && editIndex<=index2 ||
		  editIndex<=(index2-numberOfColors))
	    {parent.colorEditor.setColor(colors[editIndex]);
	    }; //end fix editor color
	 }; // end rotate_hues
// scales the saturation of each color in the range by multiplier
   public void multiplySaturation(int index1,
								  int index2,
								  int editIndex,
								  double multiplier)
     {double deltaIndex=index2-index1;
      // The range includes both ends and wraps past 255; a multiplier of exactly 1.0 returns
      // before any entry is touched or reported.
      if (multiplier==1.0) {return;}
      float[] hsb1=(new float[3]);
      if (index2<index1) {index2+=256;} // wraparound case
      for (int i=index1;i<=index2;i++)
        {int colorIndex=i%256,
             r=colors[colorIndex].getRed(),
             g=colors[colorIndex].getGreen(),
             b=colors[colorIndex].getBlue();
         hsb1=Color.RGBtoHSB(r,g,b,(new float[3]));
         // sat can be negative, allow abs(sat)
		 float newSat=(float)java.lang.Math.abs(Math.min(1.0,hsb1[1]*multiplier));
         Color newColor=Color.getHSBColor(hsb1[0],newSat,hsb1[2]);
         colors[colorIndex]=newColor;
         parent.parent.setIndexAndColor(colorIndex,colors[colorIndex],i==index2);
        };
      repaint();
	  if (index1<=editIndex && editIndex<=index2 ||
		  editIndex<=(index2-numberOfColors))
	    {parent.colorEditor.setColor(colors[editIndex]);
	    }; //end fix editor color
	 }; // end multiply_saturation
   /**
    * Scales the brightness of each entry from index1 to index2 inclusive, wrapping past 255,
    * keeping hue and saturation; a multiplier of 1.0 returns without changes.
    */
   public void multiplyBrightness(int index1,
								  int index2,
								  int editIndex,
								  double multiplier)
     {double deltaIndex=index2-index1;
      if (multiplier==1.0) {return;}
      float[] hsb1=(new float[3]);
      if (index2<index1) {index2+=256;} // wraparound case
      for (int i=index1;i<=index2;i++)
        {int colorIndex=i%256,
             r=colors[colorIndex].getRed(),
             g=colors[colorIndex].getGreen(),
             b=colors[colorIndex].getBlue();
         // Reuses hsb1 as the output array for each conversion.
         hsb1=Color.RGBtoHSB(r,g,b,(hsb1));
		 // Brightness 0.8 times 1.5 clamps to 1.0; times 0.5 gives 0.4.
		 float newBri=(float)java.lang.Math.abs(Math.min(1.0,hsb1[2]*multiplier));
         Color newColor=Color.getHSBColor(hsb1[0],hsb1[1],newBri);
         colors[colorIndex]=newColor;
         parent.parent.setIndexAndColor(colorIndex,colors[colorIndex],i==index2);
        };
      repaint();
	  if (index1<=editIndex && editIndex<=index2 ||
		  editIndex<=(index2-numberOfColors))
	    {parent.colorEditor.setColor(colors[editIndex]);
	    }; //end fix editor color
	 }; // end multiply_brightness
   /**
    * Maps a pixel to a cell index. The first row and column of cells hold labels, hence the minus
    * 1, and positions are clamped into the grid, so clicks on the labels land on row or column 0.
    * With 17-pixel cells, x=40 and y=20 give column 1, row 0, index 1.
    */
   int getIndexMouse(int x,int y)
     {if (width==0)
        {width=getBounds().width;
         rectWidth=width/(columns+1);
         System.out.println("ColorMapBox.getIndexMouse reset rectWidth to "+rectWidth);
        };
      int row=(int)(Math.floor((double)y/(double)rectHeight))-1;
      row=Math.min(row,rows-1);
      row=Math.max(row,0);
      int column=(int)(Math.floor((double)x/(double)rectWidth))-1;
      column=Math.min(column,columns-1); column=Math.max(column,0);
      return Math.min((row*columns)+column,numberOfColors);
     }; //end getIndexMouse
   /**
    * Returns the cell's top-left pixel as a Dimension (width is x, height is y), shifted one cell
    * right and down past the labels; with 16 columns, index 17 is row 1, column 1+17-16 = 2, so
    * the corner is (2*rectWidth, 2*rectHeight).
    */
   Dimension getCellCorner(int index)
	 {if (width==0)
		{width=getBounds().width;
		 rectWidth=width/(columns+1);
		};
	  int row=index/columns;
	  int column=1+index-(row*columns);
	  return new Dimension(column*rectWidth,(row+1)*rectHeight);
	 }; // end getCellCorner
   /**
    * Draws sixteen hex digits across the top label row and down the left label column, each step
    * moving one cell; the top digits start at x=2+rectWidth and the left ones at baseline
    * y=2*rectHeight-3.
    */
   void paintHex(Graphics g)
	 {int extensionV=rectHeight-3,
		  insetH   =2,
		  insetV   =rectHeight-2,
		  extensionH=2;
	  for (int i=0;i<16;i++)
		{extensionV+=rectHeight;
		 extensionH+=rectWidth;
		 g.drawString(hex[i],extensionH,insetV);
		 g.drawString(hex[i],insetH,extensionV);
		};
	 }; // end paintHex
   public void paint(Graphics g)
     {width=getBounds().width;
      int realHeight=getBounds().height;
      rectWidth=width/(columns+1); 
      rectHeight=realHeight/(rows+1); 
	  paintHex(g);
      for (int i=0;i<numberOfColors;i++)
        {g.setColor(colors[i]);
		 Dimension corner=getCellCorner(i);
         // Each cell is filled 2 pixels short in each direction, leaving a gap between cells.
         g.fillRect(corner.width,corner.height,
                      rectWidth-2,rectHeight-2);
        };
     };// end paint
   public void mouseClicked(MouseEvent e) {};
   /**
    * Reports the pressed cell to the editor itself rather than its parent, adding
    * offsetIntoColorMap to the local index.
    */
   public void mousePressed(final MouseEvent event)
     {int i=getIndexMouse(event.getX(),event.getY());
	  parent.setIndexAndColor(
		   i+parent.offsetIntoColorMap,colors[i],true);
     }; //end mousePressed
   public void mouseReleased(MouseEvent e) {};
   public void mouseEntered(MouseEvent e) {}; //end mouseEntered
   public void mouseExited(MouseEvent e) {}; //end mouseExited
   /**
    * Stores c at localColorMapIndex and draws that cell at once through getGraphics. When no
    * Graphics is available, as before the component is displayable, it falls back to repaint. The
    * Graphics obtained here is disposed after use, and nothing is reported to the parent.
    */
   public void setColor(Color c)
     {colors[localColorMapIndex]=c;
      Dimension corner=getCellCorner(localColorMapIndex);
      Graphics g=getGraphics();
      if (g==null) {repaint();}
      else
        {g.setColor(colors[localColorMapIndex]);
		 g.fillRect(corner.width,corner.height,
                      rectWidth-2,rectHeight-2);
		 g.dispose();
        };
     }; // end setColor
   /**
    * Works like setColor but at the given index.
    */
   void setColorAt(int index,Color c)
     {colors[index]=c;
      Dimension corner=getCellCorner(index);
      Graphics g=getGraphics();
      if (g==null) {repaint();}
      else
        {g.setColor(colors[index]);
		 g.fillRect(corner.width,corner.height,
                      rectWidth-2,rectHeight-2);
		 g.dispose();
        };
     }; // end setColorAt
   public Insets insets() {return new Insets(5,5,5,5);}; //end insets
   /**
    * Width is fixed at 290 pixels; height is the boxHeight given to the constructor.
    */
   public Dimension getMinimumSize() {return new Dimension(290,height);}
   public Dimension getPreferredSize() {return new Dimension(290,height);}
  };// end ColorMapBox

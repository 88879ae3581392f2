/*
 * Holds a fixed grid of doubles, indexed row first, with element read and write and a copy of a
 * row's leading entries onto another row.
 */
package PelvoNia;

public class Array2 {
   int rows_;
   int cols_;
   double content[][];


   public Array2(int rows, int cols) {
      content = new double[rows][cols];
      }

   public double aref(int y, int x) {
      return content[y][x];
      }
   
   double aset(int y, int x, double val) {
      content[y][x] = val;
      return val;
      }

   public void copy_row(int gdfrom, int gdto, int cols) {
      
      for (int x=0; x<cols; x++) {
         content[gdto][x] = content[gdfrom][x];
         }
      }

  } // end of Array2

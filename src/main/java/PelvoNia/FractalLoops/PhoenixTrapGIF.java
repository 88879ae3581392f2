/*
 * Colors Phoenix points by whether their orbit hits an image held in a TrapFrame. trapLoop places
 * the image at center (Q2.j, Q2.k) with rotation Q3.j and size Q3.k, then iterates Z from Q1 with
 * exponents Q1.j and Q1.k. It returns the trap's color index for the first orbit point that hits,
 * or 0 if none hits within depth steps or setRange rejects the size.
 */
package PelvoNia.FractalLoops;

import PelvoNia.Complex;
import PelvoNia.FastQuaternion;
import PelvoNia.TrapFrame;

/* Trap counter for Phoenix Sets:

Image center (Rmid, Imid) is in Q2.j, Q2.k
Rotation is in Q3.j, image size in Q3.k
Power A is in Q1.j
Power B is in Q1.k
*/


public class PhoenixTrapGIF extends JQLooper {
  public boolean acceptsTrapGif() {
    return(true);
    }
  public boolean outputsColorIndexP() {
    return(true);
    }
  public String formulaString() {
    return("Z(n+1) = Z(n)^A + C*Z(n)^B + P*Z(n-1)");
    }
  public FastQuaternion q1Init() {
    return(new FastQuaternion(0.0, 0.0, 2.0, 0.0));
    }
  public FastQuaternion q2Init() {
    return(new FastQuaternion(-0.5, 0.0, 0.0, 0.0));
    }
  public FastQuaternion q3Init() {
    return(new FastQuaternion(0.653, 0.0, 0.0, 0.18));
    }
  public String docString() {
    return("This is an Image Trap loop.\n"
         + "Load a GIF file for the trap.  Transparency is honored.\n"
         + "R and Imid set the position of the image.\n"
         + "Cclk is a degrees rotation of the image.\n"
         + "Size is the size of the embedded image.");
    }
  public String q1String() {
    return("Z(0)//A/B");
    }
  public String q2String() {
    return("P//Rmid/Imid");
    }
  public String q3String() {
    return("C//cclk/size");
    }
  public int loop(
    FastQuaternion point, FastQuaternion Q2, FastQuaternion Q3, int depth) {
    // Always 0; this looper's coloring comes from trapLoop.
    return(0);
    }
  public int trapLoop(
    FastQuaternion Q1, FastQuaternion Q2, FastQuaternion Q3, int depth,
      TrapFrame trap) {
    trap.setCenter(Q2.j, Q2.k);
    trap.setRotation(Q3.j);
    // A size of 0 falls back to the 0.18 default that q3Init also uses.
    double size = (Q3.k == 0.0) ? 0.18 : Q3.k;
    boolean rangeOk = trap.setRange(size);
    if (!rangeOk)
      return(0);
    // A square of half-width size * radius() around the center serves as a quick box test, so hitP
    // runs only for orbit points near the image.
    double halfRange = size * trap.radius();
    Complex Z = new Complex(Q1.r, Q1.i);
    Complex induct = new Complex(Q2.r, Q2.i);
    Complex C = new Complex(Q3.r, Q3.i);
    int power1 = (int) Q1.j;
    int power2 = (int) Q1.k;
    Complex Y = new Complex(0.0, 0.0);
    for(int i=1; i<depth; i++) {
      double realOffCenter = Z.r - Q2.j;
      double imagOffCenter = Z.i - Q2.k;
      // The test comes before the update, so Z(0) itself can hit the trap.
      if (
          Math.abs(realOffCenter) <= halfRange
          && Math.abs(imagOffCenter) <= halfRange) {
        if (trap.hitP(Z.r, Z.i))
          return(trap.hitColorMapIndex());
        }
      Complex newZ = Z.toPower(power1).plus_equal(
        Z.toPower(power2).times_equal(C)
        ).plus_equal(
        Y.times_equal(induct));
      Y = Z;
      Z = newZ;
      }
    return(0);
    }
  }

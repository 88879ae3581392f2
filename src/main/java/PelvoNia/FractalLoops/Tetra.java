/*
 * Abstract base giving the Tetra loopers in-place multiplication and squaring of FastQuaternion
 * under a non-Hamilton table. unique_times_equal overwrites its first argument with self·point and
 * returns it, so callers pass a copy when the original must survive. unique_sq_self is the same
 * product with point equal to self, simplified.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

import java.math.BigDecimal;

public abstract class Tetra extends JQLooper {

  BigDecimal TWO = null;

  Tetra() { 
    try {
      TWO = new BigDecimal("2.0");
    } catch(Throwable t) {
    }
  }

    public FastQuaternion unique_times_equal(FastQuaternion self,
                                           FastQuaternion point) {
    double rr = self.r*point.r + self.i*point.k - self.j*point.j - self.k*point.i,
           ii = self.r*point.i + self.i*point.r + self.j*point.k - self.k*point.j,
           jj = self.r*point.j - self.i*point.i + self.j*point.r - self.k*point.k;
    // k is assigned first because its formula reads the old r, i and j; the new r, i and j wait in
    // temporaries.
    self.k = self.r*point.k + self.i*point.j - self.j*point.i + self.k*point.r;
    self.r = rr;
    self.i = ii;
    self.j = jj;
    return self;
  }

  // Squares self in place using the Tetra multiplication table
  public FastQuaternion unique_sq_self(FastQuaternion self) {
    double rr = self.r*self.r - self.j*self.j,
             ii = 2.*self.r*self.i;
    self.j = 2.*self.r*self.j - self.i*self.i - self.k*self.k;
    self.k = 2.*self.r*self.k;
    self.r = rr;
    self.i = ii;
    return self;
  }

}

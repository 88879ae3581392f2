/*
 * Represents a quaternion or 4-vector as four double components r, i, j, k, and converts
 * BigDecimal inputs to double on entry. Methods such as plus, minus, times and times_scalar return
 * a new object, while the _equal, _n and assign_from forms change this object and return it for
 * chaining. The geometric helpers build on dot and magnitude: projection_onto and
 * orthogonal_component_to split a vector against a unit normal, and normalizePerpendicularTo uses
 * them to turn this vector into a unit vector perpendicular to an axis. rotate mixes two vectors
 * by the cosine and sine of an angle.
 */
package PelvoNia;

import java.math.BigDecimal;

public class BigQuaternion {
   public double r;
   public double i;
   public double j;
   public double k;

   public BigQuaternion(double ra, double ia, double ja, double ka) {
      r = ra;
      i = ia;
      j = ja;
      k = ka;
      }

   public BigQuaternion(double ra, double ia, double ja, double ka, int scaleDesired) {
      r = ra;
      i = ia;
      j = ja;
      k = ka;
      }

   public BigQuaternion(BigDecimal ra, BigDecimal ia, BigDecimal ja, BigDecimal ka) {
      r = ra.doubleValue();
      i = ia.doubleValue();
      j = ja.doubleValue();
      k = ka.doubleValue();
      }

   public BigQuaternion(BigDecimal ra, BigDecimal ia, BigDecimal ja, BigDecimal ka, int scaleDesired) {
      r = ra.doubleValue();
      i = ia.doubleValue();
      j = ja.doubleValue();
      k = ka.doubleValue();
      }

   public BigQuaternion() {
      k = 0;
      j = 0;
      i = 0;
      r = 0;
      }

   public BigQuaternion(BigQuaternion arg) {
      r = arg.r;
      i = arg.i;
      j = arg.j;
      k = arg.k;
      }

   public void setR(double arg) {
      r = arg;
      }

   public void setI(double arg) {
      i = arg;
      }   

   public void setJ(double arg) {
      j = arg;
      }   

   public void setK(double arg) {
      k = arg;
      }

   public void setR(BigDecimal arg) {
      r = arg.doubleValue();
      }

   public void setI(BigDecimal arg) {
      i = arg.doubleValue();
      }   

   public void setJ(BigDecimal arg) {
      j = arg.doubleValue();
      }   

   public void setK(BigDecimal arg) {
      k = arg.doubleValue();
      }

   public String rToString(){
      return String.valueOf(r);
      }

   public String iToString(){
      return String.valueOf(i);
      }

   public String jToString(){
      return String.valueOf(j);
      }

   public String kToString(){
      return String.valueOf(k);
      }

   public int scale(){
      return 16;
      }
   
   /**
    * Copies the components into this object rather than replacing it, so existing references to
    * this object see the new value.
    */
   public BigQuaternion assign_from(BigQuaternion arg) {
      r = arg.r;
      i = arg.i;
      j = arg.j;
      k = arg.k;
      return this;
      }

   /**
    * Compares components with exact double equality, so values that differ only by rounding are
    * unequal, and a NaN component is never equal.
    */
   public boolean equal_p(BigQuaternion arg) {
      return ((r == arg.r) &&
         (i == arg.i) &&
         (j == arg.j) &&
         (k == arg.k));
      }

   public BigQuaternion plus(BigQuaternion arg) {
      return new BigQuaternion(r + arg.r,
                                i + arg.i,
                                j + arg.j,
                                k + arg.k);
      }

   public BigQuaternion plus_equal(BigQuaternion arg) {
      r += arg.r;
      i += arg.i;
      j += arg.j;
      k += arg.k;
      return this;
      }

   /**
    * Converts the argument through the four-double constructor and then adds it in place.
    */
   public BigQuaternion plus_equal(FastQuaternion arg) {
      return plus_equal(new BigQuaternion(arg.r,arg.i,arg.j,arg.k));
      }

   public BigQuaternion minus(BigQuaternion arg) {
      return new BigQuaternion(r - arg.r,
                                i - arg.i,
                                j - arg.j,
                                k - arg.k);
      }

   public BigQuaternion minus_equal(BigQuaternion arg) {
      r -= arg.r;
      i -= arg.i;
      j -= arg.j;
      k -= arg.k;
      return this;
      }


   /**
    * Hamilton product, which does not commute: i times j gives (0,0,0,1) = k, while j times i
    * gives k = -1.
    */
   public BigQuaternion times(BigQuaternion point) {
      return new BigQuaternion(
         r * point.r - i * point.i - j * point.j - k * point.k,
         r * point.i + i * point.r + j * point.k - k * point.j,
         r * point.j - i * point.k + j * point.r + k * point.i,
         r * point.k + i * point.j - j * point.i + k * point.r);
      }

   public BigQuaternion times_scalar_n(double scalar)
      {
      r *= scalar;
      i *= scalar;
      j *= scalar;
      k *= scalar;
      return this;
      }
   public BigQuaternion times_scalar_n(int scalar)
      {
      r *= scalar;
      i *= scalar;
      j *= scalar;
      k *= scalar;
      return this;
      }

   public BigQuaternion times_scalar(double scalar) {
      return new BigQuaternion(r * scalar,
                              i * scalar,
                              j * scalar,
                              k * scalar);
      }

   public BigQuaternion times_scalar(int scalar) {
      return new BigQuaternion(r * scalar,
                              i * scalar,
                              j * scalar,
                              k * scalar);
      }

   /**
    * All four results go into locals before any field is written, because each formula reads the
    * old r, i, j and k; assigning r first would corrupt ii, jj and kk.
    */
   public BigQuaternion times_equal(BigQuaternion point) {
      double rr = r * point.r - i * point.i - j * point.j - k * point.k;
      double ii = r * point.i + i * point.r + j * point.k - k * point.j;
      double jj = r * point.j - i * point.k + j * point.r + k * point.i;
      double kk = r * point.k + i * point.j - j * point.i + k * point.r;
      r = rr;
      i = ii;
      j = jj;
      k = kk;
      return this;
      }

   public void setScale(int scale){
      return;
      }

   public BigQuaternion setScaleLessOrEqual(int scale){
      return this;
      }

   public FastQuaternion fastQuaternionValue(){
      return new FastQuaternion(r,i,j,k);
      }

   public double dot(BigQuaternion point) {
      return (r * point.r + i * point.i + j * point.j + k * point.k);
      }

   /**
    * Returns (this·n)n, which is the true projection only when normal_q has unit length. For
    * example, (3,4,0,0) onto (1,0,0,0) gives a dot of 3 and the result (3,0,0,0).
    */
   public BigQuaternion projection_onto(BigQuaternion normal_q) {
      return normal_q.times_scalar(dot(normal_q));
      }

   /**
    * The first pass subtracts the projection. If under 1e-20 is left, the zero quaternion is
    * returned. Otherwise the remainder is normalized, the projection is subtracted again to remove
    * rounding residue, and the result is rescaled to the first-pass length. Example: (3,4,0,0)
    * against (1,0,0,0) gives (0,4,0,0), size 4, unit (0,1,0,0), and the result (0,4,0,0).
    */
   public BigQuaternion orthogonal_component_to(BigQuaternion normal_q) {
      BigQuaternion approx_answer = this.minus(this.projection_onto(normal_q));
      double answer_size = approx_answer.magnitude();
      BigQuaternion better_normal;
      if (answer_size < 0.00000000000000000001) {
         return new BigQuaternion();
         }
      else {
         approx_answer.normalize_n();
         better_normal = approx_answer.minus(approx_answer.projection_onto(normal_q));
         // A unit vector that loses more than a tenth of its length in the second pass still
         // pointed largely along the normal, so it is treated as having no orthogonal part.
         if (better_normal.magnitude() < 0.9) {
            return new BigQuaternion();
            }
         else {
            return better_normal.normalize_n().times_scalar(answer_size);
            }
         }
      }

   public double magnitude() {
      return Math.sqrt((r * r) + (i * i) + (j * j) + (k * k));
      }

   public double magnitude_sq() {
      return ((r * r) + (i * i) + (j * j) + (k * k));
      }

   /**
    * Divides by the length through one reciprocal. A zero-length vector is left unchanged, with
    * only a message on stderr, and this is still returned, so callers cannot tell from the result.
    */
   public BigQuaternion normalize_n() {
      {
         double mag;
         mag = magnitude();
         if (mag <= 0.0) {
            System.err.println("BigQuaternion normalize_n called with a zero size vector");
            }
         else {
            double mag_inverse = 1.0 / mag;
            r *= mag_inverse;
            i *= mag_inverse;
            j *= mag_inverse;
            k *= mag_inverse;
            }
         return this;
         }
      }

   /**
    * On any false return, neither this nor baseAxis is changed. On success, this becomes the unit
    * perpendicular and baseAxis is also overwritten with its normalized copy. Example:
    * this=(1,1,0,0) with base=(2,0,0,0) makes this (0,1,0,0) and base (1,0,0,0).
    */
   public boolean normalizePerpendicularTo(BigQuaternion baseAxis) {
      if (baseAxis.magnitude() == 0) return false;
      if (this.magnitude() == 0) return false;
      BigQuaternion self = new BigQuaternion(this);
      BigQuaternion baseCopy = new BigQuaternion(baseAxis);
      baseCopy.normalize_n();
      self.normalize_n();
      self = self.orthogonal_component_to(baseCopy);
      // A result this small means this was parallel to the axis.
      if (self.magnitude() < .000000000000001) return false;
      self.normalize_n();
      this.assign_from(self);
      baseAxis.assign_from(baseCopy);
      return true;
      }

   /**
    * Returns cos·base + sin·target; when base and target are orthonormal, this is base turned by
    * the angle toward target.
    */
   static public BigQuaternion rotate(double degrees,
                                  BigQuaternion base,
                                  BigQuaternion target) {
      double radians = degrees * Math.PI / 180.0;
      double sin = Math.sin(radians);
      double cos = Math.cos(radians);
      // == treats -0.0 and 0.0 as equal, so either one matches and positive zero is stored.
      if (cos == -0.0) {
         cos = 0.0;
         }
      if (sin == -0.0) {
         sin = 0.0;
         }
      // times_scalar builds new objects, so base and target are not modified; plus_equal changes
      // only the fresh copy.
      return (base.times_scalar(cos)).plus_equal(target.times_scalar(sin));
      }

   public void print(String title) {
      System.out.println(title +
                        " r=" + r +
                        " i=" + i +
                        " j=" + j +
                        " k=" + k);
      }

   public String toString() {
      return ("<BigQuaternion" + " r=" + r +
                               " i=" + i +
                               " j=" + j +
                               " k=" + k + ">");
      }

   } // End of BigQuaternion

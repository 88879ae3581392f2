/*
 * A mutable quaternion of four doubles in public fields r, i, j, k. The methods ending in _n or
 * _equal, and assign_from, overwrite this object and return it so calls can chain. plus, minus,
 * times, times_scalar and the projection helpers build new objects and leave both operands
 * unchanged. The vector helpers treat the four components as a 4-D vector: dot and projection_onto
 * feed orthogonal_component_to, which normalizePerpendicularTo uses to turn two axes into a unit
 * perpendicular pair, and rotate blends two axes by an angle. bigQuaternionValue passes the four
 * components to a new BigQuaternion.
 */
package PelvoNia;

import java.math.BigDecimal;

public class FastQuaternion  {
  public double r;
  public double i;
  public double j;
  public double k;
  
  public FastQuaternion(double ra, double ia, double ja, double ka) {
    r = ra;
    i = ia;
    j = ja;
    k = ka;
  }
  
  public FastQuaternion() {
    k = 0.0; j = 0.0; i = 0.0; r = 0.0;
  }
  /**
   * Copies the four components, so the new object shares no state with arg.
   */
  public FastQuaternion(FastQuaternion arg) {
    r = arg.r;
    i = arg.i;
    j = arg.j;
    k = arg.k;
  }
  
  public void setR(double arg) { r = arg; }
  public void setI(double arg) { i = arg; }
  public void setJ(double arg) { j = arg; }
  public void setK(double arg) { k = arg; }
  public void setR(BigDecimal arg) { r = arg.doubleValue(); }
  public void setI(BigDecimal arg) { i = arg.doubleValue(); }
  public void setJ(BigDecimal arg) { j = arg.doubleValue(); }
  public void setK(BigDecimal arg) { k = arg.doubleValue(); }
  public String rToString() { return String.valueOf(r); }
  public String iToString() { return String.valueOf(i); }
  public String jToString() { return String.valueOf(j); }
  public String kToString() { return String.valueOf(k); }

  
  /**
   * Overwrites all four components in place and returns this; normalizePerpendicularTo relies on
   * it to write results back into objects its caller already holds.
   */
  public FastQuaternion assign_from(FastQuaternion arg) {
    r = arg.r;
    i = arg.i;
    j = arg.j;
    k = arg.k;
    return this;
  }
  
  
  /**
   * Exact comparison with ==, so values that differ only by rounding are unequal, any NaN
   * component makes it false, and 0.0 equals -0.0.
   */
  public boolean equal_p(FastQuaternion arg) {
    return (r == arg.r && 
            i == arg.i &&
            j == arg.j && 
            k == arg.k);
  }
  
  
  public FastQuaternion plus(FastQuaternion arg) {
    return new FastQuaternion(r + arg.r, 
                          i + arg.i, 
                          j + arg.j, 
                          k + arg.k );
  }
  public FastQuaternion plus_equal(FastQuaternion arg) {
    r += arg.r; 
    i += arg.i;
    j += arg.j; 
    k += arg.k; 
    return this;
  }
  
  public FastQuaternion minus(FastQuaternion arg) {
    return new FastQuaternion(r - arg.r, 
                          i - arg.i, 
                          j - arg.j, 
                          k - arg.k );
  }
  public FastQuaternion minus_equal(FastQuaternion arg) {
    r -= arg.r; 
    i -= arg.i;
    j -= arg.j; 
    k -= arg.k; 
    return this;
  }
  
  
  /**
   * Hamilton product this*point, from i*i=j*j=k*k=-1 and i*j=k. It is not commutative: i (0,1,0,0)
   * times j (0,0,1,0) gives (0,0,0,1), but j times i gives (0,0,0,-1).
   */
  public FastQuaternion times(FastQuaternion point) {  
    return new FastQuaternion(r*point.r - i*point.i - j*point.j - k*point.k,
                          r*point.i + i*point.r + j*point.k - k*point.j,
                          r*point.j - i*point.k + j*point.r + k*point.i,
                          r*point.k + i*point.j - j*point.i + k*point.r);
  }
  public FastQuaternion times_scalar_n(double scalar) {
    r *= scalar; 
    i *= scalar; 
    j *= scalar; 
    k *= scalar;
    return this;
  }
  /**
   * The int is promoted to double before each multiply, so this behaves like the double overload.
   */
  public FastQuaternion times_scalar_n(int scalar) {
    r *= scalar; 
    i *= scalar; 
    j *= scalar; 
    k *= scalar;
    return this;
  }
  public FastQuaternion times_scalar(double scalar) {
    return new FastQuaternion(r*scalar, i*scalar, j*scalar, k*scalar);
  }
  public FastQuaternion times_scalar(int scalar) {
    return new FastQuaternion(r*scalar, i*scalar, j*scalar, k*scalar);
  }
  
  /**
   * All four results go into temporaries first because every formula reads every old component;
   * assigning r before computing i would corrupt the product.
   */
  public FastQuaternion times_equal(FastQuaternion point) {  
    double r_n = r*point.r - i*point.i - j*point.j - k*point.k;
    double i_n = r*point.i + i*point.r + j*point.k - k*point.j;
    double j_n = r*point.j - i*point.k + j*point.r + k*point.i;
    double k_n = r*point.k + i*point.j - j*point.i + k*point.r;
    r = r_n;
    i = i_n;
    j = j_n;
    k = k_n;
    return this;
  }
  
  
  public BigQuaternion bigQuaternionValue() {
    return new BigQuaternion(r,i,j,k);
  }
  

  public double dot(FastQuaternion point) {
    return (r*point.r + i*point.i
           + j*point.j + k*point.k);
  }

  /**
   * Returns (this·normal_q) times normal_q, which is the true projection only when normal_q has
   * unit length; normalizePerpendicularTo normalizes its axis before calling through here.
   */
  public FastQuaternion projection_onto(FastQuaternion normal_q) {
    return normal_q.times_scalar(dot(normal_q));
  }
  
  /**
   * Removes the part along normal_q in two passes. The first subtraction leaves a residual whose
   * length is kept as answer_size. The residual is normalized and projected out again, and the
   * unit result is scaled back to answer_size. Zero is returned when the residual is below 1e-20,
   * when the second pass leaves less than 0.9, or when every component is below 1e-15. Example:
   * (1,1,0,0) against (1,0,0,0) gives residual (0,1,0,0) of size 1 and returns (0,1,0,0).
   */
  public FastQuaternion orthogonal_component_to(FastQuaternion 
                                                              normal_q) {
    
    FastQuaternion approx_answer = minus(projection_onto(normal_q));
    double answer_size = approx_answer.magnitude();
    if (answer_size < 1.0e-20) return new FastQuaternion();
    
    approx_answer.normalize_n();
                                       
    FastQuaternion better_normal = approx_answer.minus(
                            approx_answer.projection_onto(normal_q));

    // A unit vector that drops below 0.9 here still had a sizeable part along normal_q, so no
    // usable perpendicular direction is reported and zero is returned.
    if (better_normal.magnitude() < 0.9) {
      return new FastQuaternion();
    }
    
    // Rounding noise below 1e-15 is flushed to exact zero so it does not survive as tiny nonzero
    // entries in the returned axis.
    if (Math.abs(better_normal.r) < 1.0e-15) better_normal.r = 0.0;
    if (Math.abs(better_normal.i) < 1.0e-15) better_normal.i = 0.0;
    if (Math.abs(better_normal.j) < 1.0e-15) better_normal.j = 0.0;
    if (Math.abs(better_normal.k) < 1.0e-15) better_normal.k = 0.0;
    if (better_normal.magnitude() < 1.0e-15) {
      return new FastQuaternion();   
    }
    
    return better_normal.normalize_n().times_scalar(answer_size);
  }

  public double magnitude() {
    return Math.sqrt(r*r + i*i + j*j + k*k);
  }

  public double magnitude_sq() {
    return r*r + i*i + j*j + k*k;
  }

  
  /**
   * Divides in place by the current length; a zero quaternion would give NaN components (0/0), so
   * callers check the length first, as normalizePerpendicularTo does.
   */
  public FastQuaternion normalize_n() {
    double mag = magnitude();
    r /= mag;
    i /= mag;
    j /= mag;
    k /= mag;
    return this;
  }
  
  
  /**
   * On success this becomes a unit vector perpendicular to baseAxis, and baseAxis is replaced by
   * its own normalized copy, so both objects change. It returns false and leaves both untouched
   * when either is zero, or when this lies along baseAxis to within 1e-15.
   */
  public boolean
                normalizePerpendicularTo(FastQuaternion 
                                                              baseAxis) {
    if (baseAxis.magnitude() == 0.0) return false;
    if (this.magnitude() == 0.0) return false;
    FastQuaternion self = new FastQuaternion(this);
    FastQuaternion baseCopy = new FastQuaternion(
                                                              baseAxis);
    baseCopy.normalize_n();
    self.normalize_n();
    
    self = self.orthogonal_component_to(baseCopy);
    if (self.magnitude() < 1.0e-15) return false;
    self.normalize_n();

    this.assign_from(self);
    baseAxis.assign_from(baseCopy);
    return true;
  }
  
  
  
  /**
   * Returns base*cos + target*sin for an angle in degrees. With unit, perpendicular base and
   * target, this turns base toward target in their plane, and 90 degrees yields target. Both 0 and
   * 90 use exact values, because Math.cos of pi/2 is about 6.1e-17 rather than zero and would
   * leave a trace of base.
   */
  public static FastQuaternion rotate(double degrees,
                                        FastQuaternion base,
                                        FastQuaternion target) {
    double radians = degrees * Math.PI 
                                       / 180.0;
    double cos;
    double sin;
    if (degrees == 90.0) {
      cos = 0.0;
      sin = 1.0;
    } else if (degrees == 0.0) {
      cos = 1.0;
      sin = 0.0;
    } else {
      cos = Math.cos(radians);
      sin = Math.sin(radians);
    }
    
    double newR = 
          base.r * cos + 
          target.r * sin;
    // The test also matches -0.0, since 0.0 == -0.0, so assigning 0.0 turns a negative zero into
    // positive zero and printed values never show -0.0.
    if (newR == -0.0) newR = 0.0;
    double newI = 
          base.i * cos +
          target.i * sin;
    if (newI == -0.0) newI = 0.0;
    double newJ = 
          base.j * cos +
          target.j * sin;
    if (newJ == -0.0) newJ = 0.0;
    double newK = 
          base.k * cos +
          target.k * sin;
    if (newK == -0.0) newK = 0.0;
    
    return new FastQuaternion(newR,newI,newJ,newK);
  }
  
  
  
  
  
  public void print(String title) { System.out.println(title
                                          + " r=" + r
                                          + " i=" + i
                                          + " j=" + j
                                          + " k=" + k); }
  /**
   * print and toString both give " r=<r> i=<i> j=<j> k=<k>" with a leading space; print puts title
   * in front.
   */
  public String toString() {        return " r=" + r
                                          + " i=" + i
                                          + " j=" + j
                                          + " k=" + k; }
  
  
}

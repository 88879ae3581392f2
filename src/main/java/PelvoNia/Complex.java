/*
 * Holds a point or complex number in r and i and offers arithmetic on it. Methods ending in _n or
 * _equal change the receiver and return it for chaining, while the rest build a new Complex.
 * toPower squares repeatedly. normalizePerpendicularTo uses projection_onto and
 * orthogonal_component_to to turn the receiver into a unit vector at right angles to an axis.
 * rotate mixes two axis vectors by an angle, and atanIndex turns the slope between two points into
 * a fraction.
 */
package PelvoNia;

public class Complex
   {public double r,i,j,k;

    public Complex (double re,double im)
      {r=re; i=im;}; // end constructor
    public Complex ()
      {r=i=0;
      };
    public Complex (Complex arg)
      {r=arg.r; i=arg.i;};
    public void setR(double arg)
      {r=arg;};
    public void setI(double arg)
      {i=arg;};
	public String rToString()
	  {return String.valueOf(r);};
	public String iToString()
	  {return String.valueOf(i);};
    public Complex assign_from(Complex arg)
      {r=arg.r; i=arg.i; return this;};
    public boolean equal_p(Complex arg)
      {return r==arg.r && i==arg.i;};
    public Complex plus(Complex arg)
      {return new Complex(r+arg.r,i+arg.i);};
    public Complex plus_equal(Complex arg)
      {r+=arg.r; i+=arg.i; return this;};
    public Complex minus(Complex arg)
      {return new Complex(r-arg.r,i-arg.i);};
    public Complex minus_equal(Complex arg)
      {r-=arg.r; i-=arg.i; return this;};
    /**
     * Complex product: (1,2) times (3,4) gives (3-8, 4+6) = (-5,10).
     */
    public Complex times(Complex pt)
      {return new Complex(((r*pt.r)-(i*pt.i)),((r*pt.i)+(i*pt.r)));};
    public Complex times_scalar_n(double scalar)
      {r*=scalar; i*=scalar; return this;};
    public Complex times_scalar_n(int scalar)
      {r*=scalar; i*=scalar; return this;};
    public Complex times_scalar(double scalar)
      {return new Complex(r*scalar,i*scalar);};
    public Complex times_scalar(int scalar)
      {return new Complex(r*scalar,i*scalar);};
    /**
     * Both parts are computed before either is stored, so the old r is still used for ii, and pt
     * may be this itself.
     */
    public Complex times_equal(Complex pt)
      {double rr=((r*pt.r)-(i*pt.i)),ii=((r*pt.i)+(i*pt.r));
       r=rr; i=ii;
       return this;
      };
    /**
     * Above 3, the power is halved and the result squared: 5 squares this² and multiplies by this,
     * while 6 squares this³.
     */
    public Complex toPower(int power)
     {switch (power)
		{case 0: return (new Complex(1,0));
		 case 1: return (new Complex(this));
		 case 2: return (times(this));
		 case 3: return (times(this).times(this));
		 default:
		   if (power%2==1)
			 {Complex temp=new Complex(toPower((power-1)/2));
			  return temp.times_equal(temp).times_equal(this);
			 }
		   else
			 {Complex temp=new Complex(toPower(power/2));
			  return temp.times_equal(temp);
			 }
		}
	};
    public double dot(Complex pt)
      {return (r*pt.r)+(i*pt.i);};
    /**
     * Scales normal_q by the dot product; this is the true projection only when normal_q has
     * length 1.
     */
    public Complex projection_onto(Complex normal_q)
      {return normal_q.times_scalar(this.dot(normal_q));};
    /**
     * Removes the projection and keeps its length, then normalizes the remainder and removes the
     * projection again to strip rounding residue. A second remainder shorter than 0.9 means the
     * first was almost parallel to normal_q and yields zero. For example, (1,1) against (1,0)
     * leaves (0,1) of length 1.
     */
    public Complex orthogonal_component_to(Complex normal_q)
	  {final double small_enough=0.9;
	   Complex approx_answer=minus(projection_onto(normal_q));
	   double answer_size=approx_answer.magnitude();
	   if (answer_size<1.0E-20) {return new Complex();};
	   approx_answer.normalize_n();
	   Complex better_normal=
	     approx_answer.minus(approx_answer.projection_onto(normal_q));
	   if (better_normal.magnitude()<small_enough) { return new Complex();};
	   if (Math.abs(better_normal.r)<1.0E-15) {better_normal.r=0.0;};
	   if (Math.abs(better_normal.i)<1.0E-15) {better_normal.i=0.0;};
	   if (better_normal.magnitude()<1.0E-15) {return new Complex();};
       return better_normal.normalize_n().times_scalar(answer_size);
	  };
    public double magnitude()
      {return Math.sqrt(r*r+i*i);};
    public double magnitude_sq()
      {return r*r+i*i;};
    /**
     * A zero vector gives NaN parts, which is why normalizePerpendicularTo checks magnitudes
     * first.
     */
    public Complex normalize_n()
      {double mag=magnitude();
       r/=mag; i/=mag;
       return this;
      };
    /**
     * Returns false and changes nothing when either vector is zero or no perpendicular part
     * remains; otherwise it makes this a unit vector perpendicular to baseAxis and also normalizes
     * baseAxis in place.
     */
    public boolean normalizePerpendicularTo(Complex baseAxis)
      {if (baseAxis.magnitude()==0.0) {return false;}; // prevent divide by zero
       if (magnitude()==0.0) {return false;}; // prevent divide by zero
       Complex self=new Complex(this);
       Complex baseCopy=new Complex(baseAxis);
       baseCopy.normalize_n();
       self.normalize_n();
       self=self.orthogonal_component_to(baseCopy);
       if (self.magnitude()<1.0E-15) {return false;};
       self.normalize_n(); 
       this.assign_from(self);
       baseAxis.assign_from(baseCopy);
       return true;
      };
	/**
	 * Returns base*cos + target*sin; for perpendicular unit base and target this is base turned
	 * toward target. 0 and 90 degrees use exact values so cos(90°) does not leave a tiny nonzero
	 * part.
	 */
	public static Complex rotate(double degrees,Complex base,Complex target)
	  {double r, i;
	   double d = degrees * Math.PI / 180;
	   double cosd,sind;
	   if (degrees == 90)
	     {cosd = 0; sind = 1.0;}
	   else if (degrees == 0)
	     {cosd = 1.0; sind = 0;}
	   else
	     {cosd = Math.cos(d);
	      sind = Math.sin(d);
          };
	   r = base.r * cosd + target.r * sind;
	   // -0.0 == 0.0 is true, so this stores +0.0 and toString never prints a negative zero.
	   if (r == -0.0) {r = 0;};
       i = base.i * cosd + target.i * sind;
       if (i == -0.0) {i = 0;};
       return new Complex(r,i);
	  }; // end rotate
	public void print(String title)
	   {System.out.println(title + " r=" + r  + " i=" + i);}; // end print
	 public String toString()
   	   {return " r=" + r  + " i=" + i;}; // end toString
   /**
    * Uses absolute differences, so the angle lies in 0..π/2, and vertical segments are set to π/2.
    * even_p gives 0 to 0.4921875; otherwise the result is 0.5 to 0.9921875. For (0,0) to (1,1) the
    * angle is π/4, giving 0.24609375 or 0.74609375.
    */
   static double atanIndex(double pt1r,double pt1i,double pt2r,double pt2i,boolean even_p)
     {double deltaR=Math.abs(pt2r-pt1r);
      double angle;
		if (deltaR==0.0) {angle=Math.PI/2.0;}
		else
			{angle=Math.atan(Math.abs(pt2i-pt1i)/deltaR);};
		if (angle<0.0) {angle+=Math.PI;};
		if (even_p) 
			{return (0.984375*(angle/Math.PI));}
        else
			{return (0.984375*(angle/Math.PI))+.5;} //odd: .5 to 1.0
      }// end atanIndex
	/**
	 * Same as the version above, taking the points as Complex values.
	 */
	static double atanIndex(Complex pt1,Complex pt2,boolean even_p)
     {double deltaR=Math.abs(pt2.r-pt1.r);
      double angle;
		if (deltaR==0.0) {angle=Math.PI/2.0;}
		else
			{angle=Math.atan(Math.abs(pt2.i-pt1.i)/deltaR);}
		if (angle<0.0) {angle+=Math.PI;};
		if (even_p) 
			{return (0.984375*(angle/Math.PI));}
        else
			{return (0.984375*(angle/Math.PI))+.5;} //odd: .5 to 1.0
      }// end atanIndex
   };

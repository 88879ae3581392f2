package PelvoNia;

import java.math.BigDecimal;

/**
 * Small text helpers shared by the parameter fields and the spec writer.
 */
public class Utility {

      // Change something like "1.2537e5" to "125370".
      // Text without an exponent comes back unchanged.
      // Returns "0.0" if the mantissa or exponent is invalid.
	public static String removeExponent(String text) {
	   int eIndex = text.indexOf('e');
	   // Only the first 'e' counts, and 'E' is looked for only when no lowercase 'e' is present.
	   if (eIndex < 0)
	      eIndex = text.indexOf('E');
           if (eIndex < 0)
              return text;
           // "1.5e" leaves an empty exponent, which fails to parse and gives "0.0".
           String exponentStr = text.substring(eIndex+1);
           String mantissaStr =  text.substring(0,eIndex);
           int exponent;
           BigDecimal mantissa;
           try {
                // Integer.valueOf accepts a leading sign, so both "1e+5" and "1e-5" are read.
                exponent = Integer.valueOf(exponentStr);
                mantissa = new BigDecimal(mantissaStr);
           }
           catch (NumberFormatException ex) {
             System.err.println(
                   new StringBuffer("Labeled_Text_Field.removeExponent error: ").append(ex).toString());
             return "0.0";
           }	   
     	    // movePointRight keeps the mantissa's digits and scale. For example, "1.2537" with
     	    // exponent 5 gives "125370", and "2.5" with exponent -1 gives "0.25".
     	    return(mantissa.movePointRight(exponent).toPlainString());
        }
}

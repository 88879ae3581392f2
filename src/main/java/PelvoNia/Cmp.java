package PelvoNia;

/**
 * Comparator-style contract paired with an identifying number for the implementing object.
 */
public interface Cmp {

   /**
    * Id number of this object.
    */
   public int idNumber();


   /**
    * Compares two objects.
    */
   public int cmp(Object obj1, Object obj2);

   } // end of Cmp

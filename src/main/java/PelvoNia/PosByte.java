package PelvoNia;

// The language has no unsigned types.  This is a hack to get
//  them for a byte.
class PosByte {
    // It would probably be OK to replace whole body with "return arg & 0xFF;"
    public static int asInt(byte arg) {
        // This maps the signed byte range -128..127 onto 0..255. For example, -1 becomes 255 and
        // -128 becomes 128.
        if (arg >= 0) return (int) arg;  
        else  return 256 + arg;		
    }

    // Should have error-checking for your purposes, but not ours.
    public static byte asSignedByte(int arg) {
	// Only the low 8 bits are kept, so 255 becomes -1 and 256 becomes 0.
	return (byte) arg;
    }
}

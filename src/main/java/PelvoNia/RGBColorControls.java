/*
 * Binds three text fields to red, green and blue: getColor parses them into a Color and turns any
 * bad entry red, and setColor writes a Color's components back into the fields.
 */
package PelvoNia;

import java.awt.Color;

class RGBColorControls implements ColorProducer {
        WatchedTextField f1, f2, f3;
        ColorEditor parent;

        RGBColorControls(ColorEditor target, WatchedTextField [] textFields, Color col) {
	    parent = target;
            setTextFields(textFields);
        }

        /**
         * Needs at least three fields, used as red, green and blue in that order, and registers
         * this object as the watcher of each one, with parent.
         */
        void setTextFields(WatchedTextField [] textFields) {
	    f1 = textFields[0];
	    f2 = textFields[1];
	    f3 = textFields[2];
            f1.setWatcherAndParent(this, parent);
            f2.setWatcherAndParent(this, parent);
            f3.setWatcherAndParent(this, parent);
        }

        public Color getColor() {
            String s1 = f1.getText();
            String s2 = f2.getText();
            String s3 = f3.getText();
	    
	    int v1;
	    try {
		// A field that is unreadable or outside 0 to 255, which java.awt.Color refuses, is marked
		// red and counts as 0.
		v1 = Integer.parseInt(s1);
		if (v1 < 0 || v1 > 255) throw new NumberFormatException(s1);
		f1.setForeground(Color.black);
	    } catch(NumberFormatException e) {
		v1 = 0;
		f1.setForeground(Color.red);
	    }
	    int v2;
	    try {
		v2 = Integer.parseInt(s2);
		if (v2 < 0 || v2 > 255) throw new NumberFormatException(s2);
		f2.setForeground(Color.black);
	    } catch(NumberFormatException e) {
		v2 = 0;
		f2.setForeground(Color.red);
	    }
	    int v3;
	    try {
		v3 = Integer.parseInt(s3);
		if (v3 < 0 || v3 > 255) throw new NumberFormatException(s3);
		f3.setForeground(Color.black);
	    } catch(NumberFormatException e) {
		v3 = 0;
		f3.setForeground(Color.red);
	    }

	    // Each value is now within 0 to 255, so java.awt.Color accepts it. Example: entries "300",
	    // "-5" and "abc" all become 0.
	    return new Color(v1, v2, v3);
        }

        /**
         * Writes decimal strings, which getColor reads back into the same Color.
         */
        public void setColor(Color c) {
            f1.setText(String.valueOf(c.getRed()));
            f2.setText(String.valueOf(c.getGreen()));
            f3.setText(String.valueOf(c.getBlue()));
        }
}

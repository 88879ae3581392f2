/*
 * A modal AWT dialog that asks for one number in a text field. The constructor builds the layout
 * and shows the dialog; because it is modal, that call returns only after DONE, or Enter in the
 * field, hides it. Callers then read the text with getValue or getDoubleValue.
 */
package PelvoNia;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IntDialog extends Dialog {
  TextField textField_;

  
  public IntDialog( String title, Frame jQFrame,
                                        String initialString ) {
    super( jQFrame, title, true );
    super.setLayout( new BorderLayout( 4, 10 ) );
    textField_ = new WatchedText( this, initialString, 45, this );
    Panel buttonBox = new Panel();
    // Two empty labels fill the first two of three equal cells, so DONE sits at the right.
    buttonBox.setLayout( new GridLayout( 1, 3, 4, 4 ) );
    buttonBox.add( new Label() );
    buttonBox.add( new Label() );
    Button oK = new Button( "DONE" );
    oK.addActionListener( new OKLNR() );
    buttonBox.add( oK );
    super.add( "South", buttonBox );
    super.add( "Center", textField_ );
    super.setSize( 200, 92 );
    super.validate();
    show();
  }
  
  /**
   * Empty text yields 0 with a console note; other non-integer text, including text with
   * surrounding spaces, throws NumberFormatException to the caller.
   */
  public int getValue() throws NumberFormatException {
    if (textField_.getText().length() == 0) {
      System.out.println( "IntDialog giving 0 length 0." );
      return 0;
    }
    return ( Integer.valueOf(textField_.getText()).intValue() );
  }
  
  /**
   * Same rule as getValue but parses a double; unlike Integer.valueOf, Double.valueOf accepts
   * surrounding whitespace.
   */
  public double getDoubleValue() throws NumberFormatException {
    if (textField_.getText().length() == 0) {
      System.out.println( "IntDialog giving 0 length 0." );
      return 0;
    }
    return ( Double.valueOf(textField_.getText()).doubleValue() );
  }
  
  class OKLNR implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      setVisible( false );
    }
  };

  static class WatchedText extends TextField
                                                        implements ActionListener {
    IntDialog  watcher_;

    WatchedText( IntDialog  owner,  String  initialValue,
                                        int    cols, IntDialog  watcher ) {
      super( initialValue, cols );
      watcher_ = watcher;
      addActionListener( this );
    }
    
    
    /**
     * Enter in the field fires an action event, which hides the dialog just as DONE does.
     */
    public void actionPerformed( ActionEvent event ) {
      watcher_.setVisible( false );
    }
  }
}

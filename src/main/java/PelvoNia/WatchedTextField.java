package PelvoNia;

import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Text field that hands its value to its ColorEditor when Enter is pressed.
 */
class WatchedTextField extends TextField implements ActionListener {
  ColorProducer watcher = null;
  ColorEditor parent;

  WatchedTextField( int columns ) {
    super( columns );
    // Listens to itself, and TextField fires an action when Enter is pressed.
    addActionListener(this);
  }

  void setWatcherAndParent( ColorProducer w, ColorEditor p ) {
    watcher = w;
    parent = p;
  }

  public void actionPerformed(ActionEvent e) {
    // setWatcherAndParent must come before the first Enter, since parent starts out null.
    parent.shareValue( watcher, true );
  }

}

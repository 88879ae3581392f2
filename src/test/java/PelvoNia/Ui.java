package PelvoNia;

import java.awt.CheckboxMenuItem;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Drives the program as a user would: menus, modal dialogs and waiting for a draw.
 */
class Ui {

  /** The program as JQCentral.main starts it. */
  static JQCentral start() {
    JQCentral central = new JQCentral( new String[0] );
    central.loadInitialImage( null, null );
    pause( 500 );  // lets the windows' first activation events pass
    return central;
  }

  /** Chooses a menu item by its labels, e.g. menu(parmFrame, "Draw", "Start"). */
  static void menu( Frame frame, String... labels ) {
    MenuBar bar = frame.getMenuBar();
    Menu menu = null;
    for (int i = 0; i < bar.getMenuCount(); i++)
      if (bar.getMenu( i ).getLabel().equals( labels[0] )) menu = bar.getMenu( i );
    MenuItem item = menu;
    for (int l = 1; l < labels.length; l++) {
      Menu parent = (Menu) item;
      item = null;
      for (int i = 0; i < parent.getItemCount(); i++)
        if (parent.getItem( i ).getLabel().equals( labels[l] )) item = parent.getItem( i );
      if (item == null) throw new IllegalArgumentException( labels[l] );
    }
    if (item instanceof CheckboxMenuItem) {
      CheckboxMenuItem box = (CheckboxMenuItem) item;
      // Listeners are called directly, so the state is flipped here first and the event carries
      // the new state.
      box.setState( ! box.getState() );
      ItemEvent event = new ItemEvent( box, ItemEvent.ITEM_STATE_CHANGED, item,
          box.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED );
      for (ItemListener l : box.getItemListeners()) l.itemStateChanged( event );
    } else {
      ActionEvent event = new ActionEvent( item, ActionEvent.ACTION_PERFORMED, labels[labels.length - 1] );
      for (ActionListener l : item.getActionListeners()) l.actionPerformed( event );
    }
  }

  /** Answers the next modal text dialog (IntDialog) with the text, as if typed and DONE. */
  static void answer( String text ) {
    onNextWindow( w -> w instanceof IntDialog, w -> {
      ((IntDialog) w).textField_.setText( text );
      // Hiding the dialog ends its modal show, so the caller goes on with the text already set.
      w.setVisible( false );
    } );
  }

  /** Answers the next file dialog with the path; null cancels it. */
  static void answerFile( String path ) {
    onNextWindow( w -> w instanceof FileDialog, w -> {
      FileDialog dialog = (FileDialog) w;
      if (path != null) {
        java.io.File file = new java.io.File( path );
        dialog.setDirectory( file.getParent() + java.io.File.separator );
        dialog.setFile( file.getName() );
      } else dialog.setFile( null );
      w.setVisible( false );
    } );
  }

  private static void onNextWindow( java.util.function.Predicate<Window> kind,
                                    java.util.function.Consumer<Window> action ) {
    // Runs on its own thread because showing a modal dialog blocks the caller until it closes, so
    // this must start before that call. Polls up to 300 times at 50 ms, about 15 s, then gives up
    // silently.
    Thread answerer = new Thread( () -> {
      for (int tries = 0; tries < 300; tries++) {
        for (Window w : Window.getWindows())
          if (kind.test( w ) && w.isShowing()) {
            // Gives the dialog time to finish showing before it is answered and hidden.
            pause( 200 );
            action.accept( w );
            return;
          }
        pause( 50 );
      }
    } );
    // A daemon, so a dialog that never appears does not keep the JVM alive.
    answerer.setDaemon( true );
    answerer.start();
  }

  /** Waits until the canvas has finished drawing and has painted its image. */
  static void waitDrawn( JQCanvas canvas ) {
    pause( 300 );
    try {
      if (canvas.runner_ != null) canvas.runner_.join( 60000 );
    } catch (InterruptedException e) {
      throw new RuntimeException( e );
    }
    // After the runner ends (join waits up to 60 s), polls up to 600 times at 100 ms, about 60 s
    // more, until drawing stops and an image is painted; returns either way.
    for (int tries = 0; tries < 600 && (canvas.drawing_p() || ! canvas.imageExistsP()
                                        || ! canvas.everDrawnP()); tries++)
      pause( 100 );
  }

  static void pause( int ms ) {
    try {
      Thread.sleep( ms );
    } catch (InterruptedException e) {
      throw new RuntimeException( e );
    }
  }
}

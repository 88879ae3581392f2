/*
 * Drives the Parameters window through its menus, its text fields and mouse events sent straight
 * to a fractal canvas, then checks the drawn spec, the fields and the message window text. Before
 * each test Ui.start supplies a JQCentral whose Parameters window the tests use. Helpers choose
 * Draw > Start and wait for the draw, press and release the mouse, fire a field's Enter action, or
 * call a box's text listeners by hand. Many checks depend on the default view, range 2.5 over a
 * 100-pixel canvas with real centre -0.75, and turn pixel offsets into values through 2.5 / 99.
 */
package PelvoNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import org.junit.Before;
import org.junit.Test;

/**
 * The Parameters window's jobs, driven through its menus and the mouse on a fractal window.
 */
public class HubJobsTest {
  JQCentral central;
  ParmFrame parms;

  @Before
  public void start() {
    central = Ui.start();
    parms = central.parmFrame_;
  }

  /**
   * The message window's first component is its text area; tests search its whole text for an
   * expected phrase.
   */
  String messages() {
    return ((TextArea) central.msgFrame_.getComponent( 0 )).getText();
  }

  /**
   * Waits on the canvas that was active when Start was chosen, then returns the active canvas for
   * the assertions.
   */
  JQCanvas draw() {
    Ui.menu( parms, "Draw", "Start" );
    Ui.waitDrawn( central.activeCanvas_ );
    return central.activeCanvas_;
  }

  /**
   * Different press and release points make a drag, equal points a click; the events go straight
   * to the canvas's handlers, not through the AWT event queue, so they act at once on the calling
   * thread.
   */
  void mouse( JQCanvas canvas, int x0, int y0, int x1, int y1 ) {
    canvas.mousePressed( new MouseEvent( canvas, MouseEvent.MOUSE_PRESSED, 0, 0, x0, y0, 1, false ) );
    canvas.mouseReleased( new MouseEvent( canvas, MouseEvent.MOUSE_RELEASED, 0, 0, x1, y1, 1, false ) );
  }

  static double value( LabeledTextField field ) {
    return Double.parseDouble( field.getText() );
  }

  /**
   * Works only on a ParmFrame.WatchedText, whose actionPerformed is called directly, as pressing
   * Enter would do.
   */
  void enter( java.awt.TextField field ) {
    ((ParmFrame.WatchedText) field).actionPerformed(
        new ActionEvent( field, ActionEvent.ACTION_PERFORMED, "" ) );
  }

  /** The text as the box's listeners see it when it is typed, or set by a slider. */
  static void type( TextField box, String text ) {
    // Calling every registered listener directly makes the change take effect before the next line
    // runs, rather than whenever AWT delivers its own event.
    box.setText( text );
    for (TextListener l : box.getTextListeners())
      l.textValueChanged( new TextEvent( box, TextEvent.TEXT_VALUE_CHANGED ) );
  }

  @Test
  public void startDrawsWithTheFieldsAndSettings() {
    // The sizes are typed into the fields only; the assertions show Start reads them into the spec
    // and resizes the canvas to 120 x 80.
    parms.widthLTF.setText( "120" );
    parms.heightLTF.setText( "80" );
    parms.looperText_.setText( "QuatPower2" );
    // Scan On > Q2 chooses the producer checked below to be a Q2ImageProducer, and the 256 Colors?
    // toggle leaves the spec's colour flag false.
    Ui.menu( parms, "Settings", "Scan On", "Q2" );
    Ui.menu( parms, "Settings", "256 Colors?" );
    JQCanvas canvas = draw();
    FractalSpec spec = canvas.spec();
    assertEquals( 120, spec.pix_width );
    assertEquals( "QuatPower2", spec.which );
    assertFalse( spec.colorsIs256_p );
    assertTrue( canvas.fractalProducer_ instanceof Q2ImageProducer );
    assertEquals( 120, canvas.getWidth() );
    assertEquals( 80, canvas.getHeight() );
  }

  @Test
  public void aBadFieldOrLoopGivesAMessageAndNoDraw() {
    // A non-numeric depth must stop the draw before any image exists, and so must an unknown loop
    // name; each gives its own message.
    parms.depthLTF.setText( "deep" );
    Ui.menu( parms, "Draw", "Start" );
    assertFalse( central.activeCanvas_.imageExistsP() );
    assertTrue( messages().contains( "not a number" ) );
    parms.depthLTF.setText( "100" );
    parms.looperText_.setText( "NoSuchLoop" );
    Ui.menu( parms, "Draw", "Start" );
    assertFalse( central.activeCanvas_.imageExistsP() );
    assertTrue( messages().contains( "NoSuchLoop" ) );
  }

  @Test
  public void exponentNotationCanBeTypedKeyByKey() {
    // The unfinished 1.5e must survive the field's checking while typing, and the complete 1.5e3
    // is rewritten as 1500; the pauses give that rewriting time to happen.
    parms.Q1R.setText( "1.5e" );
    Ui.pause( 300 );
    assertEquals( "1.5e", parms.Q1R.getText() );
    parms.Q1R.setText( "1.5e3" );
    Ui.pause( 300 );
    assertEquals( "1500", parms.Q1R.getText() );
  }

  /**
   * A 500 x 500 view at depth 20000 with Draw Fast? toggled takes long enough that the draw is
   * still running after the half-second pause.
   */
  void startALongDraw() {
    parms.widthLTF.setText( "500" );
    parms.heightLTF.setText( "500" );
    parms.depthLTF.setText( "20000" );
    Ui.menu( parms, "Settings", "Draw Fast?" );
    Ui.menu( parms, "Draw", "Start" );
    Ui.pause( 500 );
  }

  @Test
  public void pauseStopsADrawAndStartFinishesIt() {
    startALongDraw();
    Ui.menu( parms, "Draw", "Pause" );
    JQCanvas canvas = central.activeCanvas_;
    Ui.waitDrawn( canvas );
    // A pause leaves last_row_drawn_ below the bottom row, 499 of 500; the next Start resumes and
    // reaches it.
    assertTrue( canvas.fractalProducer_.last_row_drawn_ < 499 );
    draw();
    assertEquals( 499, canvas.fractalProducer_.last_row_drawn_ );
  }

  /** A draw paused after row 98 of 100, before the interlaced rows 97 and 99 under it. */
  @Test
  public void startFinishesADrawPausedOneRowBeforeTheBottom() {
    // Draws the default 100 x 100 view, blanks rows 97 and 99, then sets last_row_drawn_ to 98, so
    // Start must still redraw a row lying above the recorded last row.
    JQCanvas canvas = draw();
    byte[] whole = canvas.pixels().clone();
    java.util.Arrays.fill( canvas.pixels(), 97 * 100, 98 * 100, (byte) 0 );
    java.util.Arrays.fill( canvas.pixels(), 99 * 100, 100 * 100, (byte) 0 );
    // Proves the blanking changed pixels, so the final equality comes from a redraw and not from
    // untouched data.
    assertFalse( java.util.Arrays.equals( whole, canvas.pixels() ) );
    canvas.fractalProducer_.last_row_drawn_ = 98;
    draw();
    assertTrue( java.util.Arrays.equals( whole, canvas.pixels() ) );
  }

  @Test
  public void startDuringADrawKeepsTheNewValuesForTheNextStart() {
    startALongDraw();
    parms.depthLTF.setText( "50" );
    Ui.menu( parms, "Draw", "Start" );
    // Start during a draw only reports: the running draw keeps depth 20000, and the typed 50 is
    // used by the Start after the pause, which also finishes at row 499.
    assertTrue( messages().contains( "already in progress" ) );
    JQCanvas canvas = central.activeCanvas_;
    assertEquals( 20000, canvas.spec().depth );
    Ui.menu( parms, "Draw", "Pause" );
    Ui.waitDrawn( canvas );
    draw();
    assertEquals( 50, canvas.spec().depth );
    assertEquals( 499, canvas.fractalProducer_.last_row_drawn_ );
  }

  @Test
  public void newWindowTakesItsPresetAndAClickMakesAWindowActive() {
    JQCanvas first = central.activeCanvas_;
    // New Window makes a second canvas active with its own preset, loop Loop25 at width 600, and
    // loads that width into the fields.
    Ui.menu( parms, "File", "New Window" );
    JQCanvas second = central.activeCanvas_;
    assertNotEquals( first, second );
    assertEquals( "Loop25", second.spec().which );
    assertEquals( "600", parms.widthLTF.getText() );
    // Polls up to 50 times, 100 ms apart, for the new window to become active.
    for (int i = 0; i < 50 && ! second.parent().isActive(); i++) Ui.pause( 100 );
    Ui.pause( 300 );  // the new window's activation events pass before the click
    // A click on the first canvas makes it active again, which loads its width 100 back into the
    // fields.
    mouse( first, 5, 5, 5, 5 );
    assertTrue( central.activeCanvasP( first ) );
    assertEquals( "100", parms.widthLTF.getText() );
  }

  @Test
  public void aDragZoomsAndAClickRecentres() {
    JQCanvas canvas = draw();
    // A drag from (25, 25) to (75, 75) selects 50 pixels, so the view becomes 2.5 * 50 / 99, about
    // 1.263, and the centre stays near -0.75 since the box is centred on the canvas.
    mouse( canvas, 25, 25, 75, 75 );
    assertEquals( 2.5 * 50 / 99, parms.viewLTF.doubleValue(), 1e-9 );
    assertEquals( -0.75, value( parms.Q1R ), 0.03 );
    // The canvas was not redrawn after the drag, so the click works from its drawn spec: 25 pixels
    // right is 25 * 2.5 / 99, about 0.631, giving a centre near -0.119, and the view returns to
    // that spec's 2.5.
    mouse( canvas, 75, 50, 75, 50 );
    assertEquals( -0.75 + 25 * 2.5 / 99, value( parms.Q1R ), 0.03 );
    assertEquals( 2.5, parms.viewLTF.doubleValue(), 1e-9 );
  }

  @Test
  public void withPanelsAClickPicksThePanel() {
    // With 2 panels typed, a click at (80, 20) lies in the right column and top row of the
    // 100-pixel canvas, so the panel fields become 1 and 0 and the centre is not moved.
    JQCanvas canvas = draw();
    parms.panelsLTF.setText( "2" );
    mouse( canvas, 80, 20, 80, 20 );
    assertEquals( 2, parms.numberOfPanels() );
    assertEquals( "1", parms.hPanelLTF.getText() );
    assertEquals( "0", parms.vPanelLTF.getText() );
    assertEquals( -0.75, value( parms.Q1R ), 1e-9 );
  }

  @Test
  public void settingsMenuShowsArgumentsDefaultsAndDocumentation() {
    // Show Arguments reloads the fields from the active canvas's spec, so the typed 9.0 is
    // replaced by the drawn 2.5.
    parms.viewLTF.setText( "9.0" );
    Ui.menu( parms, "Settings", "Show Arguments" );
    assertEquals( 2.5, parms.viewLTF.doubleValue(), 0.0 );
    parms.looperText_.setText( "QuatPower2" );
    // Enter in the loop field looks the loop up and shows its formula; an unknown name gives a
    // message instead.
    enter( parms.looperText_ );
    assertEquals( central.findLoopObject( "QuatPower2" ).formulaString(), parms.formula_.getText() );
    parms.looperText_.setText( "NoSuchLoop" );
    enter( parms.looperText_ );
    assertTrue( messages().contains( "NoSuchLoop" ) );
    parms.looperText_.setText( "QuatPower2" );
    parms.Q2R.setText( "7" );
    // Default Arguments replaces the typed 7 in Q2 with 1.
    Ui.menu( parms, "Settings", "Default Arguments" );
    assertEquals( 1.0, value( parms.Q2R ), 0.0 );
    Ui.menu( parms, "Settings", "Loop documentation" );
    assertTrue( messages().contains( "Quaternion multiplication table" ) );
  }

  @Test
  public void adjustMenuZoomsAndShifts() {
    // One pixel of the 100-pixel view; it is set again once the zooms have left a view of 0.625.
    double pixel = 2.5 / 99;
    // Ui.answer gives the reply for the dialog the next menu item opens: 200 percent halves the
    // view, and Zoom again repeats that to 0.625.
    Ui.answer( "200" );
    Ui.menu( parms, "Adjust", "Zoom..." );
    assertEquals( 1.25, parms.viewLTF.doubleValue(), 1e-9 );
    Ui.menu( parms, "Adjust", "Zoom again" );
    assertEquals( 0.625, parms.viewLTF.doubleValue(), 1e-9 );
    pixel = 0.625 / 99;
    Ui.answer( "10" );
    // A right shift of 10 pixels lowers the real centre by 10 * 0.625 / 99, about 0.063, and shift
    // again lowers it by the same step once more.
    Ui.menu( parms, "Adjust", "Right shift..." );
    assertEquals( -0.75 - 10 * pixel, value( parms.Q1R ), 1e-9 );
    Ui.menu( parms, "Adjust", "Right shift again" );
    assertEquals( -0.75 - 20 * pixel, value( parms.Q1R ), 1e-9 );
    Ui.answer( "4" );
    Ui.menu( parms, "Adjust", "Down shift..." );
    assertEquals( 4 * pixel, value( parms.Q1i ), 1e-9 );
    type( parms.wText_, "0" );  // W shows J: start-up events that would set it may come too late
    Ui.answer( "3" );
    Ui.menu( parms, "Adjust", "W axis shift..." );
    // With W showing J, the W-axis shift moves the j part of the centre by 3 pixels.
    assertEquals( 3 * pixel, value( parms.Q1j ), 1e-9 );
    // A non-numeric percentage is rejected with a message.
    Ui.answer( "lots" );
    Ui.menu( parms, "Adjust", "Zoom..." );
    assertTrue( messages().contains( "Illegal percentage" ) );
  }

  @Test
  public void axisMenuAndMouseAxis() {
    // After one swap V has real part 1 and H has i part 1, so the defaults are H along the real
    // axis and V along i; the second swap restores them before the draw.
    Ui.menu( parms, "Axis", "H <=> V" );
    assertEquals( 1.0, parms.VR.doubleValue(), 0.0 );
    assertEquals( 1.0, parms.Hi.doubleValue(), 0.0 );
    Ui.menu( parms, "Axis", "H <=> V" );
    JQCanvas canvas = draw();
    Ui.menu( parms, "Axis", "Mouse V-axis" );
    // With Mouse V-axis on, a click equally far right of and above the centre turns V halfway from
    // i toward the real axis, both parts sqrt(0.5), and the last check shows H and V stay
    // perpendicular.
    mouse( canvas, 80, 20, 80, 20 );
    assertEquals( Math.sqrt( 0.5 ), parms.VR.doubleValue(), 1e-9 );
    assertEquals( Math.sqrt( 0.5 ), parms.Vi.doubleValue(), 1e-9 );
    assertEquals( 0.0, parms.HR.doubleValue() * parms.VR.doubleValue()
        + parms.Hi.doubleValue() * parms.Vi.doubleValue(), 1e-9 );
  }

  @Test
  public void aMouseAxisAlongTheOtherAxisLeavesBothAsTheyWere() {
    JQCanvas canvas = draw();
    Ui.menu( parms, "Axis", "Mouse V-axis" );
    mouse( canvas, 20, 50, 20, 50 );                  // straight left: along H
    assertTrue( messages().contains( "left as they were" ) );
    assertEquals( 1.0, parms.HR.doubleValue(), 0.0 );
    assertEquals( 1.0, parms.Vi.doubleValue(), 0.0 );
    assertEquals( 0.0, parms.VR.doubleValue(), 0.0 );
  }

  @Test
  public void everySliderMoveAndTypedValueTakesEffect() {
    // Each axis is kept as a string, so a slider move that leaves an axis unchanged shows up as an
    // equal string.
    String d = parms.dAxis().toString(), w = parms.wAxis().toString();
    type( parms.dText_, "90" );
    type( parms.wText_, "90" );
    // Starting both boxes at 90 makes each step from 80 down to 60 a real change of the slider
    // value.
    for (int v = 80; v >= 60; v -= 10) {
      ColorEditorJobsTest.slide( parms.dScrollbar_, v );
      type( parms.dText_, parms.dText_.getText() );   // the text event its setText brings
      assertEquals( "" + v, parms.dText_.getText() );
      // The old d is read before the assignment stores the new string, so each step compares
      // against the previous axis and keeps the new one for the next.
      assertNotEquals( d, d = parms.dAxis().toString() );
      ColorEditorJobsTest.slide( parms.wScrollbar_, v );
      type( parms.wText_, parms.wText_.getText() );
      assertEquals( "" + v, parms.wText_.getText() );
      assertNotEquals( w, w = parms.wAxis().toString() );
    }
  }

  @Test
  public void messageWindowAndClose() {
    // Message Window shows that frame; its own File > Clear empties the text.
    Ui.menu( parms, "Windows", "Message Window" );
    assertTrue( central.msgFrame_.isShowing() );
    Ui.menu( central.msgFrame_, "File", "Clear" );
    assertEquals( "", messages() );
    // Close on the Parameters window hides it.
    Ui.menu( parms, "File", "Close" );
    assertFalse( parms.isShowing() );
  }
}

/*
 * Drives the colour map editor through its jobs on a freshly drawn image, each test starting the
 * program, drawing, and opening the editor before it acts. Input is fed by calling the listeners
 * directly with synthetic mouse, adjustment and action events, so each event is handled before the
 * helper returns. The tests then read the colours the canvas's 256-entry colour model shows. Cells
 * are picked with clickCell, image pixels with clickPixel, and values are typed with enter or
 * dragged with slide; setCell combines these to set one entry's red, green and blue. Windows open
 * before a test are recorded so that cleanup disposes only the ones the test created.
 */
package PelvoNia;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Scrollbar;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.*;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The colour map editor's jobs on a drawn image, driven as a user would. Needs a display.
 */
public class ColorEditorJobsTest {
  JQCentral central;
  JQCanvas canvas;
  ColorMapEditor ed;
  java.util.List<Window> others;
  static final Color RED = new Color( 255, 0, 0 ), GREEN = new Color( 0, 255, 0 ),
      BLUE = new Color( 0, 0, 255 ), GRAY = new Color( 90, 90, 90 );

  @Before
  public void drawAndOpenEditor() {
    // Snapshot of the windows already open, so cleanup leaves them alone.
    others = java.util.Arrays.asList( Window.getWindows() );
    central = Ui.start();
    canvas = central.activeCanvas_;
    draw();
    openEditor();
  }

  @After
  public void closeWindows() {
    // Disposes only windows that appeared during the test, so frames don't pile up across tests.
    for (Window w : Window.getWindows()) if (! others.contains( w )) w.dispose();
  }

  void draw() {
    Ui.menu( central.parmFrame_, "Draw", "Start" );
    Ui.waitDrawn( canvas );
  }

  void openEditor() {
    Ui.menu( central.parmFrame_, "Windows", "Color Map Editor" );
    ed = central.colorMapEditor_;
    Ui.pause( 500 );  // its window events arrive
  }

  void clickCell( int i ) {
    // getCellCorner's width and height serve as the corner's x and y; the press lands one pixel
    // inside it, so it hits cell i and not a border.
    Dimension corner = ed.mapBox.getCellCorner( i );
    MouseEvent e = new MouseEvent( ed.mapBox, MouseEvent.MOUSE_PRESSED, 0, 0,
        corner.width + 1, corner.height + 1, 1, false );
    // The listeners are called directly rather than through the event queue, so the press is
    // handled before clickCell returns.
    for (MouseListener l : ed.mapBox.getMouseListeners()) l.mousePressed( e );
  }

  /** mouseReleased reads the pixel up and left of the point, hence the + 1. */
  void clickPixel( int p ) {
    // A linear pixel number becomes a canvas point plus the canvas offsets. With pix_width 64 and
    // zero offsets, p = 130 is column 2, row 2, and is sent as (3, 3).
    int x = p % canvas.spec().pix_width + 1 + canvas.h_offset_;
    int y = p / canvas.spec().pix_width + 1 + canvas.v_offset_;
    for (MouseListener l : canvas.getMouseListeners()) {
      // Press and release go to each listener at the same point, so a listener that acts on
      // release sees a click with no drag.
      l.mousePressed( new MouseEvent( canvas, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false ) );
      l.mouseReleased( new MouseEvent( canvas, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false ) );
    }
  }

  static void enter( TextField f, String text ) {
    // The text is set before the action fires so the listener reads the new value, as pressing
    // Enter would.
    f.setText( text );
    for (ActionListener l : f.getActionListeners())
      l.actionPerformed( new ActionEvent( f, ActionEvent.ACTION_PERFORMED, text ) );
  }

  static void slide( Scrollbar bar, int v ) {
    // setValue fires no adjustment event by itself, so the listeners are called by hand with a
    // TRACK event carrying v.
    bar.setValue( v );
    for (AdjustmentListener l : bar.getAdjustmentListeners())
      l.adjustmentValueChanged( new AdjustmentEvent( bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
          AdjustmentEvent.TRACK, v ) );
  }

  void setCell( int i, Color c ) {
    clickCell( i );
    // Red and green are typed without Enter; entering blue then makes the listener apply all three
    // fields at once.
    ed.colorEditor.sideText1.setText( "" + c.getRed() );
    ed.colorEditor.sideText2.setText( "" + c.getGreen() );
    enter( ed.colorEditor.sideText3, "" + c.getBlue() );
  }

  /**
   * Masking keeps the low eight bits, the colour-map entry 0 to 255, whatever the sign of the
   * stored value.
   */
  int index( int p ) { return canvas.pixels()[p] & 255; }

  /** The colour the image shows at entry i. */
  Color shown( int i ) { return new Color( canvas.colorModel256().getRGB( i ) ); }

  /** A pixel showing neither black nor the first colour. */
  int somePixel() {
    int p = 0;
    while (index( p ) == 255 || index( p ) == index( 0 )) p++;
    return p;
  }

  /**
   * The message window's first component is taken as its text area; the tools' prompts such as
   * Mouse Source are read from there.
   */
  String messages() { return ((TextArea)central.msgFrame_.getComponent( 0 )).getText(); }

  String parmCenter() {
    // A fresh spec filled from the Parameters window; its center shows whether a pixel click moved
    // the view.
    FractalSpec s = new FractalSpec();
    central.parmFrame_.copyToSpec( s );
    return s.center.toString();
  }

  @Test
  public void job1_editorHoldsTheImageColoursAndShowsAClickedCell() {
    for (int i = 0; i < 256; i++) assertEquals( canvas.getColorAt( i ), ed.mapBox.colors[i] );
    // The swatch labels the selected entry in two upper-case hex digits, so 0x1F shows as "1F".
    clickCell( 0x1F );
    assertEquals( "1F", ed.colorEditor.swatch.text_ );
    assertEquals( canvas.getColorAt( 0x1F ), ed.colorEditor.swatch.getBackground() );
  }

  @Test
  public void job2_slidersFieldsAndToggleChangeTheImageAtOnce() {
    // other is k + 1 wrapped below 255, so it always differs from k and is never entry 255 (k =
    // 254 gives 0).
    int k = index( somePixel() ), other = (k + 1) % 255;
    ColorEditor ce = ed.colorEditor;
    // k's red must start away from 77, or the later check could pass without the drag doing
    // anything.
    assertNotEquals( 77, shown( k ).getRed() );
    clickCell( other );
    slide( ce.bar1, 77 );
    clickCell( k );                        // the bar shows k's red now
    slide( ce.bar1, 77 );                  // back to the value last dragged to
    assertEquals( 77, shown( k ).getRed() );
    enter( ce.sideText2, "10" );
    assertEquals( new Color( 77, 10, canvas.getColorAt( k ).getBlue() ), shown( k ) );
    // Text that is not a number is applied as 0, and the field's text turns red, as the next two
    // checks expect.
    enter( ce.sideText1, "x" );
    assertEquals( new Color( 0, 10, canvas.getColorAt( k ).getBlue() ), shown( k ) );
    assertEquals( Color.red, ce.sideText1.getForeground() );
    enter( ce.sideText3, "300" );          // out of range, marked as unreadable text is
    assertEquals( new Color( 0, 10, 0 ), shown( k ) );
    assertEquals( Color.red, ce.sideText3.getForeground() );
    // In RGB mode the bottom fields take hue, saturation and brightness; 120, 100, 100 gives pure
    // green.
    ce.botText1.setText( "120" );
    ce.botText2.setText( "100" );
    enter( ce.botText3, "100" );
    assertEquals( GREEN, shown( k ) );
    // The toggle, called with a null event, swaps the field roles: afterwards the bottom fields
    // report red, green and blue, which is why white reads 255 in botText2 below.
    ce.toggle.getActionListeners()[0].actionPerformed( null );
    ce.sideText1.setText( "240" );         // now hue, saturation and brightness
    // Hue 240 at saturation 100, with brightness still full from the green, gives blue.
    enter( ce.sideText2, "100" );
    assertEquals( BLUE, shown( k ) );
    slide( ce.bar2, 0 );                   // saturation 0
    assertEquals( Color.white, shown( k ) );
    assertEquals( "255", ce.botText2.getText() );
    assertEquals( Color.white, ed.mapBox.colors[k] );
  }

  @Test
  public void job2_with256ColorsOffTheChangeShowsAfterTheNextDraw() {
    // With 256 Colors? off, a map edit leaves the drawn pixels as they are until the next draw, as
    // the two checks below expect.
    Ui.menu( central.parmFrame_, "Settings", "256 Colors?" );
    draw();
    int p = somePixel();
    // Cloned so the comparison is against the pixels as they were, not an array the canvas might
    // update.
    int[] before = canvas.intPixels().clone();
    setCell( index( p ), BLUE );
    assertArrayEquals( before, canvas.intPixels() );
    draw();
    assertNotEquals( before[p], canvas.intPixels()[p] );
  }

  @Test
  public void job3_toolsTakeTwoClicksOnCellsOrPixels() {
    int p = somePixel(), q = p;
    while (index( q ) == index( p ) || index( q ) == 255) q++;
    Color source = shown( index( p ) );
    // Copy Color takes a source click then a destination click, logged as Mouse Source and Mouse
    // Destination.
    Ui.menu( ed, "Tools", "Copy Color" );
    clickPixel( p );
    clickPixel( q );
    assertTrue( messages().contains( "Mouse Source" ) && messages().contains( "Mouse Destination" ) );
    assertEquals( source, shown( index( q ) ) );
    assertEquals( source, ed.mapBox.colors[index( q )] );

    // With red at 10 and blue at 14, entry 12 lies halfway along the straight RGB ramp; red 255 to
    // 0 and blue 0 to 255 round to 128 and 127.
    setCell( 10, RED );
    setCell( 14, BLUE );
    for (String ramp : new String[]{ "Ramp Colors (ROYGBV)", "Reverse Ramp Colors (VBGYOR)" }) {
      Ui.menu( ed, "Tools", ramp );
      clickCell( 10 );
      clickCell( 14 );
      assertTrue( messages().endsWith( "1st Color\n2nd Color\n" ) );
      assertEquals( new Color( 128, 0, 127 ), shown( 12 ) );   // RGB mode: the same straight ramp
    }
    // Each answer is given before the menu item, so the prompt that item opens receives it.
    Ui.answer( "120" );
    Ui.menu( ed, "Tools", "Rotate Selected Hues" );
    // The range 9 to 10 rotates the red at 10 by 120 degrees to green.
    clickCell( 9 );
    clickCell( 10 );
    assertEquals( GREEN, shown( 10 ) );
    Ui.answer( "0.5" );
    Ui.menu( ed, "Tools", "Multiply Selected Saturations" );
    clickCell( 10 );
    clickCell( 11 );
    // Halving green's saturation leaves hue 1/3 and brightness 1.
    assertEquals( Color.getHSBColor( 1/3f, 0.5f, 1f ), shown( 10 ) );
    Ui.answer( "0.5" );
    Ui.menu( ed, "Tools", "Multiply Selected Brightnesses" );
    clickCell( 13 );
    // The range 13 to 14 includes the blue at 14, whose brightness is halved.
    clickCell( 14 );
    assertEquals( Color.getHSBColor( 2/3f, 1f, 0.5f ), shown( 14 ) );
  }

  @Test
  public void job4_savedMapsComeBack() {
    // Mem 2 takes the map before any edit and Mem 5 the map with 7 gray; restoring 5 returns gray
    // at 7 and the original at 8, which was edited only after that save.
    Color[] old = ed.mapBox.colors.clone();
    Ui.menu( ed, "Tools", "Save Color Map", "Save to Mem 2" );
    setCell( 7, GRAY );
    Ui.menu( ed, "Tools", "Save Color Map", "Save to Mem 5" );
    setCell( 7, RED );
    setCell( 8, RED );
    Ui.menu( ed, "Tools", "Restore Color Map", "Get Mem 2" );
    for (int i = 0; i < 256; i++) {
      assertEquals( old[i], shown( i ) );
      assertEquals( old[i], ed.mapBox.colors[i] );
    }
    Ui.menu( ed, "Tools", "Restore Color Map", "Get Mem 5" );
    assertEquals( GRAY, shown( 7 ) );
    assertEquals( old[8], shown( 8 ) );
  }

  /** Loads colours with many ties (red, then green, then blue decide) and reopens the editor. */
  void tiedColours() {
    // Red cycles 0, 100, 200; green switches between 0 and 100 every three entries; blue is i*7%5
    // steps of 50. Many entries therefore tie on red and need green and blue to order them.
    for (int i = 0; i < 256; i++)
      central.setIndexAndColor( i, new Color( i % 3 * 100, i / 3 % 2 * 100, i * 7 % 5 * 50 ), i == 255 );
    openEditor();
    // Sets red as the first key, then green as key 2 and blue as key 3.
    String[][] keys = { { "Set Key", "Red" }, { "Set Key #", "Key 2" }, { "Set Key 2", "Green" },
                        { "Set Key #", "Key 3" }, { "Set Key 3", "Blue" } };
    for (String[] k : keys) Ui.menu( ed, "Sort", k[0], k[1] );
  }

  int[] shownPixels() {
    int[] rgb = new int[canvas.pixels().length];
    // Each pixel's on-screen RGB. A sort that permutes entries and remaps pixel indices together
    // leaves this array unchanged.
    for (int p = 0; p < rgb.length; p++) rgb[p] = shown( index( p ) ).getRGB();
    return rgb;
  }

  static boolean inOrder( Color a, Color b ) {
    // Packed RGB holds red high, green in the middle and blue low, so comparing the ints orders by
    // red, then green, then blue; the mask drops alpha, which would make the ints negative.
    return (a.getRGB() & 0xFFFFFF) <= (b.getRGB() & 0xFFFFFF);   // red, green, blue keys
  }

  @Test
  public void job5_sortsReorderTheMapByThreeKeysAndKeepThePicture() {
    tiedColours();
    int[] picture = shownPixels();
    Color[] old = ed.mapBox.colors.clone();
    // Clicking 250 then 9 covers 250 to 255 and 0 to 9, so entries 10 to 249 must stay put.
    Ui.menu( ed, "Sort", "Sort Color Range." );
    clickCell( 250 );
    clickCell( 9 );                       // wraps round
    for (int i = 10; i < 250; i++) assertEquals( old[i], shown( i ) );
    // i runs 250 to 264, checking each neighbour pair across the wrap from 255 to 0, ending with
    // the pair 8 and 9.
    for (int i = 250; i < 256 + 9; i++)
      assertTrue( "at " + i, inOrder( shown( i % 256 ), shown( (i + 1) % 256 ) ) );
    assertArrayEquals( picture, shownPixels() );

    Ui.menu( ed, "Sort", "Sort All Colors." );
    for (int i = 0; i < 255; i++) assertTrue( "at " + i, inOrder( shown( i ), shown( i + 1 ) ) );
    // (0, 0, 0), from entry 0, is the smallest possible key, and (200, 100, 200), from entry 17,
    // the largest loaded colour.
    assertEquals( new Color( 0, 0, 0 ), shown( 0 ) );
    assertEquals( new Color( 200, 100, 200 ), shown( 255 ) );
    assertArrayEquals( picture, shownPixels() );
    assertArrayEquals( ed.mapBox.colors, canvas.color_map_ );
  }

  @Test
  public void aWrappedSortOfAllEntriesFromOneKeepsThePicture() {
    tiedColours();
    int[] picture = shownPixels();
    // Clicking 1 then 0 wraps from 1 through 255 back to 0, a range of all 256 entries.
    Ui.menu( ed, "Sort", "Sort Color Range." );
    clickCell( 1 );
    clickCell( 0 );
    assertArrayEquals( picture, shownPixels() );
  }

  @Test
  public void job6_aPixelClickFocusesItsEntryUntilTheEditorCloses() {
    // With the editor open, a pixel click selects that entry and leaves the view's center. After
    // Close the same click changes the center, and the editor keeps its last entry.
    String center = parmCenter();
    int p = somePixel();
    clickPixel( p );
    assertEquals( index( p ), ed.colorMapIndex );
    assertEquals( String.format( "%02X", index( p ) ), ed.colorEditor.swatch.text_ );
    assertEquals( center, parmCenter() );
    Ui.menu( ed, "File", "Close" );
    clickPixel( 5 );
    assertEquals( index( p ), ed.colorMapIndex );
    assertNotEquals( center, parmCenter() );
  }

  @Test
  public void job7_editorMenusShowTheOtherWindowsAndClose() {
    // Hidden first, so isShowing afterwards proves the editor's Windows items brought them back.
    central.parmFrame_.setVisible( false );
    central.msgFrame_.setVisible( false );
    Ui.menu( ed, "Windows", "Parameters" );
    Ui.menu( ed, "Windows", "Messages" );
    assertTrue( central.parmFrame_.isShowing() );
    assertTrue( central.msgFrame_.isShowing() );
    Ui.menu( ed, "File", "Close" );
    assertFalse( ed.isShowing() );
  }

  @Test
  public void rampKeepsItsEndsAndWrapsRound() {
    // From 250 to 5 wraps: 250 to 255 then 0 to 5 is 12 entries and 11 steps. Entry 0 is step 6,
    // and 6/11 of (110, 220, 0) is (60, 120, 0); entry 6 lies outside.
    setCell( 250, new Color( 0, 0, 0 ) );
    setCell( 5, new Color( 110, 220, 0 ) );
    Color before = shown( 6 );
    Ui.menu( ed, "Tools", "Ramp Colors (ROYGBV)" );
    clickCell( 250 );
    clickCell( 5 );
    assertEquals( new Color( 0, 0, 0 ), shown( 250 ) );
    assertEquals( new Color( 60, 120, 0 ), shown( 0 ) );       // step 6 of 11
    assertEquals( new Color( 110, 220, 0 ), shown( 5 ) );
    assertEquals( before, shown( 6 ) );
  }

  @Test
  public void hsbRampsWalkTheHueUpOrDown() {
    setCell( 20, RED );
    setCell( 22, BLUE );
    // In HSB mode the ramp walks the hue: red at 0 degrees up to blue at 240 passes green at 120,
    // while the reverse goes down through 300, magenta.
    ed.colorEditor.toggle.getActionListeners()[0].actionPerformed( null );
    Ui.menu( ed, "Tools", "Ramp Colors (ROYGBV)" );
    clickCell( 20 );
    clickCell( 22 );
    assertEquals( GREEN, shown( 21 ) );                        // through yellow and green
    Ui.menu( ed, "Tools", "Reverse Ramp Colors (VBGYOR)" );
    clickCell( 20 );
    clickCell( 22 );
    assertEquals( new Color( 255, 0, 255 ), shown( 21 ) );     // through magenta
  }

  @Test
  public void aToolChosenAfterSortColorRangeTakesItsPlace() {
    // The tool chosen while a sort range waits for clicks replaces it: clicks on 9 and 10 finish
    // the rotation, and the third click only selects 7.
    Ui.menu( ed, "Sort", "Sort Color Range." );
    Ui.answer( "120" );
    Ui.menu( ed, "Tools", "Rotate Selected Hues" );
    clickCell( 9 );
    clickCell( 10 );
    clickCell( 7 );
    assertEquals( 7, ed.colorMapIndex );
  }

  @Test
  public void hueRotationWrapsRound() {
    setCell( 255, RED );
    setCell( 1, GREEN );
    Color outside = shown( 2 );
    // Rotating by -240 equals +120 over the wrapped range 255, 0, 1: red at 255 becomes green and
    // green at 1 becomes blue, while 2 lies outside.
    Ui.answer( "-240" );
    Ui.menu( ed, "Tools", "Rotate Selected Hues" );
    clickCell( 255 );
    clickCell( 1 );
    assertEquals( GREEN, shown( 255 ) );
    assertEquals( BLUE, shown( 1 ) );
    assertEquals( outside, shown( 2 ) );
  }
}

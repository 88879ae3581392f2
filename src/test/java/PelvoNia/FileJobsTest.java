/*
 * Drives the File menus of fresh program instances and checks what they write and read back.
 * Images and parameter files are saved by one instance and opened by a second, and the pixels,
 * colours and Parameters window values are compared. started gives each instance set values for
 * several fields, and file answers the next file dialog before picking the menu item. Other tests
 * cover the log, comments kept in the spec text, reading and posting through a local HTTP server,
 * loading a GIF's colour table, and cancelled or bad files.
 */
package PelvoNia;

import static org.junit.Assert.*;

import PelvoNia.GIFDecoderPkg.GIFDecoder;
import PelvoNia.GIFEncoderPkg.GIFEncoder;
import com.sun.net.httpserver.HttpServer;
import java.awt.*;
import java.awt.image.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;

import org.junit.Test;

/**
 * The File menu jobs, chosen by label with the dialogs answered as a user would. Needs a display.
 */
public class FileJobsTest {

  /** A started program showing values away from the defaults. */
  static JQCentral started( int depth ) {
    JQCentral c = Ui.start();
    FractalSpec s = new FractalSpec();
    // Nonzero center i and coefficient j, an odd range, a small 64 by 48 image and two colour
    // cycles give the round trips several set fields to carry.
    s.center.setI( 0.125 );  s.coeff.setJ( 0.25 );  s.range = 2.75;  s.depth = depth;
    s.pix_width = 64;  s.pix_height = 48;  s.color_cycles = 2.0;
    c.setParameters( s );
    return c;
  }

  static JQCanvas draw( JQCentral c ) {
    Ui.menu( c.parmFrame_, "Draw", "Start" );
    Ui.waitDrawn( c.activeCanvas_ );
    return c.activeCanvas_;
  }

  /** Open JQ Image's picture once painted. */
  static JQCanvas opened( JQCentral c ) {
    // Polls at most 100 times, 100 ms apart; if the pixels never appear it returns the canvas
    // anyway and the test's comparison fails.
    for (int i = 0; i < 100 && c.activeCanvas_.pixels() == null; i++) Ui.pause( 100 );
    return c.activeCanvas_;
  }

  /** What the Parameters window shows. */
  static FractalSpec shown( JQCentral c ) {
    FractalSpec s = new FractalSpec();
    // Checkbox states and text fields are both read in, so equal_p compares both kinds of setting.
    c.parmFrame_.getCheckBoxValues( s );
    c.parmFrame_.copyToSpec( s );
    return s;
  }

  /** File > item, its file dialog answered with f (null cancels). */
  static void file( JQCentral c, String item, File f ) {
    // The file answer is set before the menu choice that opens the dialog.
    Ui.answerFile( f == null ? null : f.getPath() );
    Ui.menu( c.parmFrame_, "File", item );
  }

  static File temp( String suffix ) throws Exception {
    File f = File.createTempFile( "filejobs", suffix );
    // Only a unique name is kept: the file itself is removed, so it is absent until the program
    // writes it, and the missing-file test relies on that.
    f.delete();  f.deleteOnExit();
    return f;
  }

  static String text( File f ) throws Exception {
    // ISO-8859-1 maps each byte to one char, so the text matches the file byte for byte.
    return new String( Files.readAllBytes( f.toPath() ), "ISO-8859-1" );
  }

  static Object field( Object o, String name ) throws Exception {
    // Reflection reaches private window fields for checks the public members don't offer.
    var f = o.getClass().getDeclaredField( name );
    f.setAccessible( true );
    return f.get( o );
  }

  static String messages( JQCentral c ) throws Exception {
    return ((TextArea) field( c.msgFrame_, "textArea_" )).getText();
  }

  static boolean loggingChecked( JQCentral c ) throws Exception {
    return ((CheckboxMenuItem) field( c.parmFrame_, "loggingMI_" )).getState();
  }

  /** Job 1, 256 Colors? on and off. */
  @Test
  public void saveImageThenOpenShowsSamePictureAndValues() throws Throwable {
    for (boolean c256 : new boolean[] { true, false }) {
      JQCentral one = started( 77 );
      if (! c256) Ui.menu( one.parmFrame_, "Settings", "256 Colors?" );
      JQCanvas drawn = draw( one );
      assertEquals( c256, drawn.spec().colorsIs256_p );
      File gif = temp( ".gif" );
      Ui.answerFile( gif.getPath() );        // also in the fractal window
      // With 256 Colors? off, the image is saved from the fractal window's own File menu, else
      // from the Parameters window.
      Ui.menu( c256 ? one.parmFrame_ : drawn.parent(), "File", "Save Image..." );
      JQCentral two = Ui.start();
      file( two, "Open JQ Image...", gif );
      JQCanvas opened = opened( two );
      assertArrayEquals( drawn.pixels(), opened.pixels() );
      for (int i = 0; i < 256; i++) assertEquals( drawn.getColorAt( i ), opened.getColorAt( i ) );
      FractalSpec saved = new FractalSpec( drawn.spec() );
      saved.colorsIs256_p = true;   // not in the spec text; a GIF is 256 colours
      assertTrue( shown( two ).equal_p( saved ) );
    }
  }

  /** Job 2. */
  @Test
  public void saveParamsThenOpenDrawsTheSameImage() throws Throwable {
    JQCentral one = started( 66 );
    JQCanvas drawn = draw( one );
    File parms = temp( ".txt" );
    file( one, "Save Params...", parms );
    JQCentral two = Ui.start();
    file( two, "Open JQ Parms...", parms );
    JQCanvas again = draw( two );
    assertTrue( again.spec().equal_p( drawn.spec() ) );
    assertArrayEquals( drawn.pixels(), again.pixels() );
  }

  /** Job 3: cancelling clears the check; entry 0, -1 (the last), and a missing 7. */
  @Test
  public void loggingAppendsEachDrawAndOpenLogEntryPicksOne() throws Throwable {
    JQCentral c = started( 50 );
    file( c, "Logging?", null );
    // Cancelling the log dialog must leave both the menu check and the program's logging off.
    assertFalse( loggingChecked( c ) || c.loggingP() );

    File log = temp( ".log" );
    file( c, "Logging?", log );
    assertTrue( loggingChecked( c ) );
    FractalSpec first = new FractalSpec( draw( c ).spec() );
    // A second draw with a new range is appended as log_id 1 after log_id 0.
    c.parmFrame_.setRange( 1.5 );
    FractalSpec second = new FractalSpec( draw( c ).spec() );
    String text = text( log );
    assertTrue( text.contains( "((log_id 0 )" ) && text.contains( "((log_id 1 )" ) );

    // Entry -1 picks the last entry, the second spec. Entry 7 doesn't exist, so the window keeps
    // showing the previous load, and a message says so.
    String[] entries = { "0", "-1", "7" };
    FractalSpec[] expected = { first, second, second };
    for (int e = 0; e < 3; e++) {
      Ui.answer( entries[e] );
      file( c, "Open Log Entry...", log );
      assertTrue( entries[e], shown( c ).equal_p( expected[e] ) );
    }
    assertTrue( messages( c ).contains( "There is no entry 7" ) );
  }

  /** Job 4: the comment goes into the spec text of params and image and reads back. */
  @Test
  public void commentOnSaveIsStoredAndReadBack() throws Throwable {
    // The comment holds parentheses and text shaped like spec keys, so reading the spec back must
    // not take it for parameters.
    String comment = "a (tricky) ((log_id 9 )(depth 3 ) note";
    JQCentral c = started( 40 );
    JQCanvas drawn = draw( c );
    Ui.menu( c.parmFrame_, "File", "Comment on Save?" );
    File parms = temp( ".txt" ), gif = temp( ".gif" );
    Ui.answer( comment );
    file( c, "Save Params...", parms );
    Ui.answer( comment );
    file( c, "Save Image...", gif );
    String text = text( parms );
    assertTrue( text.contains( comment ) );
    // The image carries the spec text in a GIF application extension, read back here through the
    // GIFDecoder.
    String inGif = new GIFDecoder( new ByteArrayInputStream( Files.readAllBytes( gif.toPath() ) ),
                                   true ).getApplicationData( "PelvoNia", "2.0" );
    assertTrue( inGif.contains( comment ) );
    for (String t : new String[] { text, inGif })
      assertTrue( JQIO.parseSpec( t, -1 ).equal_p( drawn.spec() ) );
  }

  /** Job 5: Open JQ Parms, Open JQ Image and Save Params through an http URL. */
  @Test
  public void ioToUrlReadsAndWritesHttp() throws Throwable {
    JQCentral one = started( 30 );
    JQCanvas drawn = draw( one );
    File gif = temp( ".gif" );
    file( one, "Save Image...", gif );
    Map<String, byte[]> served = new HashMap<>();
    served.put( "/parms", drawn.spec().toString( 0, "" ).getBytes( "ISO-8859-1" ) );
    served.put( "/image", Files.readAllBytes( gif.toPath() ) );
    // Port 0 takes any free port, read back below to build the URL.
    HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
    server.createContext( "/", ex -> {
      String path = ex.getRequestURI().getPath();
      // A POST stores its body under its path, and each request is answered with what is stored
      // there, so a posted file can be inspected afterwards.
      if (ex.getRequestMethod().equals( "POST" ))
        served.put( path, ex.getRequestBody().readAllBytes() );
      byte[] reply = served.get( path );
      ex.sendResponseHeaders( 200, reply.length );
      ex.getResponseBody().write( reply );
      ex.close();
    } );
    server.start();
    try {
      String url = "http://127.0.0.1:" + server.getAddress().getPort();
      JQCentral two = Ui.start();
      Ui.menu( two.parmFrame_, "File", "IO to URL?" );
      Ui.answer( url + "/parms" );
      Ui.menu( two.parmFrame_, "File", "Open JQ Parms..." );
      assertTrue( shown( two ).equal_p( drawn.spec() ) );

      Ui.answer( url + "/image" );
      Ui.menu( two.parmFrame_, "File", "Open JQ Image..." );
      JQCanvas opened = opened( two );
      assertArrayEquals( drawn.pixels(), opened.pixels() );

      Ui.answer( url + "/saved" );
      Ui.menu( two.parmFrame_, "File", "Save Params..." );
      // Save Params through a URL arrives as a POST to /saved.
      String posted = new String( served.get( "/saved" ), "ISO-8859-1" );
      assertTrue( JQIO.parseSpec( posted, -1 ).equal_p( opened.spec() ) );
    } finally {
      server.stop( 0 );
    }
  }

  /** Job 7: Color Map Editor > File > Read GIF Colors. */
  @Test
  public void readGifColorsSetsMapAndImage() throws Throwable {
    byte[] r = new byte[256], g = new byte[256], b = new byte[256];
    // Red is i, green its complement and blue 7i wrapped, so any swap or offset of entries shows.
    for (int i = 0; i < 256; i++) { r[i] = (byte) i;  g[i] = (byte) ~i;  b[i] = (byte) (i * 7); }
    File gif = temp( ".gif" );
    try (FileOutputStream out = new FileOutputStream( gif )) {
      // A 2 by 1 image with both pixels 0; only its colour table matters here.
      new GIFEncoder( 2, 1, new byte[2], new IndexColorModel( 8, 256, r, g, b ) )
          .JavaQuatWrite( out, "", false, 2.0 );
    }
    JQCentral c = started( 200 );
    JQCanvas canvas = draw( c );
    Ui.menu( c.parmFrame_, "Windows", "Color Map Editor" );
    Ui.answerFile( gif.getPath() );
    Ui.menu( c.colorMapEditor_, "File", "Read GIF Colors" );
    for (int i = 0; i < 256; i++) {
      Color want = new Color( i, 255 - i, i * 7 & 255 );
      assertEquals( want, canvas.getColorAt( i ) );
      assertEquals( want, c.colorMapEditor_.mapBox.colors[i] );
    }
    // Pixel (30, 20) of the refresher image must show the colour its entry now has, so the image
    // was redrawn with the new table.
    int at = 20 * canvas.spec().pix_width + 30;
    int[] rgb = new int[1];
    new PixelGrabber( canvas.refresher(), 30, 20, 1, 1, rgb, 0, 1 ).grabPixels();
    assertEquals( canvas.getColorAt( canvas.pixels()[at] & 255 ).getRGB(), rgb[0] );
  }

  /** Job 8: cancelled dialogs, a missing and a broken file; the program still draws. */
  @Test
  public void cancelsAndBadFilesGiveMessagesAndTheProgramGoesOn() throws Throwable {
    JQCentral c = started( 20 );
    draw( c );
    for (String item : new String[] { "Open JQ Image...", "Open JQ Parms...", "Save Image...",
                                      "Save Params..." })
      file( c, item, null );
    // Each of the four cancels should log one "No action taken."; a limit of -1 keeps trailing
    // pieces, so the count is exact.
    assertEquals( 4, messages( c ).split( "No action taken\\.", -1 ).length - 1 );

    File missing = temp( ".gif" ), broken = temp( ".gif" );
    // A GIF signature followed by text that is no valid GIF.
    Files.write( broken.toPath(), "GIF89a not really".getBytes() );
    for (String item : new String[] { "Open JQ Image...", "Open JQ Parms..." })
      for (File f : new File[] { missing, broken }) {
        String before = messages( c );
        file( c, item, f );
        // Each failed open must add to the messages.
        assertTrue( item + f, messages( c ).length() > before.length() );
      }
    assertTrue( messages( c ).contains( missing.getPath() ) );
    // A draw with a new range afterwards shows the program still works.
    c.parmFrame_.setRange( 1.0 );
    assertEquals( 1.0, draw( c ).spec().range, 0.0 );
  }
}

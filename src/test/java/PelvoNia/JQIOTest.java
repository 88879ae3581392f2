/*
 * Round-trips fractal specs through their text form, through a log file that several entries are
 * written to, and through an HTTP URL served by a local server. oddSpec sets every field toString
 * writes away from its default, so a field lost in writing or reading breaks equal_p. write opens
 * JQIO's output stream and sends the text as bytes; read opens its input stream and asks readSpec
 * for one entry, chosen by log id, where -1 gave the last one written.
 */
package PelvoNia;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;

public class JQIOTest {

  /** Every field FractalSpec.toString writes set away from its default. */
  static FractalSpec oddSpec( int depth ) {
    FractalSpec s = new FractalSpec();
    s.center = new BigQuaternion( 1.5E-7, -0.75, 0.125, -2.0 );
    s.coeff  = new BigQuaternion( 0.3, -0.4, 1.0E-12, 7.0 );
    s.trans  = new BigQuaternion( -1.25, 0.5, 0.0625, 3.0 );
    s.vx = new FastQuaternion( 0.6, 0.8, 0.0, 1.0E-9 );
    s.vy = new FastQuaternion( -0.8, 0.6, 0.25, 0.0 );
    s.range = 0.003;  s.hifi_p = true;  s.version = 2.5;  s.rangeOver = FractalSpec.TRANS;
    s.panels = 3;  s.panel_x = 1;  s.panel_y = 2;  s.pix_width = 320;  s.pix_height = 200;
    s.depth = depth;  s.which = "CpxZ0";  s.color_cycles = 2.5;  s.pts_per_pixel = 4;
    return s;
  }

  static void write( JQIO io, String name, boolean url_p, String text ) throws Exception {
    OutputStream out = io.toOutputStream( name, url_p, true );
    // ISO-8859-1 turns each character into exactly one byte.
    out.write( text.getBytes( "ISO-8859-1" ) );
    out.close();
  }

  static FractalSpec read( JQIO io, String name, boolean url_p, int entry ) throws Exception {
    InputStream in = io.toInputStream( name, url_p, false );
    FractalSpec spec = io.readSpec( in, entry );
    in.close();
    return spec;
  }

  @Test
  public void specTextReadsBackEqual() throws Throwable {
    FractalSpec spec = oddSpec( 99 );
    FractalSpec back = JQIO.parseSpec( spec.toString( 5, "note" ), -1 );
    assertTrue( back.equal_p( spec ) );
  }

  @Test
  public void logEntriesAppendAndPickByLogId() throws Throwable {
    File log = File.createTempFile( "jqio", ".log" );
    log.deleteOnExit();
    String path = log.getPath(), fileUrl = log.toURI().toString();
    JQIO io = new JQIO( null, null );
    // The middle comment holds brackets, newlines and a fake entry 7.
    write( io, path, false, oddSpec( 10 ).toString( 0, "first" ) + "\n" );
    // Reading entry 1 and asking for entry 7 check that the parser steps over the comment's
    // brackets, newlines and fake log_id 7.
    write( io, path, false, oddSpec( 11 ).toString( 1,
                "x (a) ((b\n ((log_id 7 )(depth 3 ) log_id )\n" ) + "\n" );
    // The third entry goes to the same log through a file: URL.
    write( io, fileUrl, true, oddSpec( 12 ).toString( 2, "" ) + "\n" );

    assertTrue( read( io, path, false, 0 ).equal_p( oddSpec( 10 ) ) );
    assertTrue( read( io, fileUrl, true, 1 ).equal_p( oddSpec( 11 ) ) );
    assertTrue( read( io, path, false, -1 ).equal_p( oddSpec( 12 ) ) );
    // No real entry has log id 7, so the one inside the comment text must give null.
    assertNull( read( io, path, false, 7 ) );
  }

  @Test
  public void specGoesToAndFromHttpUrl() throws Throwable {
    final byte[][] posted = { new byte[0] };
    // Port 0 lets the system pick a free port; the handler keeps each POST body and returns it to
    // the next GET, so a read gets back exactly what was written.
    HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
    server.createContext( "/spec", ex -> {
      if (ex.getRequestMethod().equals( "POST" ))
        posted[0] = ex.getRequestBody().readAllBytes();
      byte[] reply = ex.getRequestMethod().equals( "POST" ) ? new byte[0] : posted[0];
      // For HttpServer a length of -1 means no response body, which the POST reply uses.
      ex.sendResponseHeaders( 200, reply.length == 0 ? -1 : reply.length );
      ex.getResponseBody().write( reply );
      ex.close();
    } );
    server.start();
    try {
      String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/spec";
      JQIO io = new JQIO( null, null );
      write( io, url, true, oddSpec( 40 ).toString( 4, "web" ) );
      assertTrue( read( io, url, true, 4 ).equal_p( oddSpec( 40 ) ) );
    } finally {
      // Stopping with delay 0 frees the port at once, even when an assertion failed.
      server.stop( 0 );
    }
  }
}

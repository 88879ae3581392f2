package PelvoNia;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Files and URLs for the windows that read or write: the dialogs that name them, the streams,
 * and the spec text read back from what FractalSpec.toString wrote.
 */
class JQIO {
  JQCentral central_;
  Frame     owner_;

  static final String ENTRY_START = "((log_id ";
  static final String COMMENT_END = " end_of_comment ))";


  public JQIO( JQCentral central, Frame owner ) {
    central_ = central;
    owner_   = owner;
  }

  /**
   * Directory plus file name, or null when the dialog is cancelled.
   */
  public String pathFromDialog( boolean forReading ) {
    FileDialog dialog = new FileDialog( owner_, forReading ? "Open" : "Save",
                             forReading ? FileDialog.LOAD : FileDialog.SAVE );
    dialog.setVisible( true );     // modal: returns once a file is chosen or cancelled
    String file = dialog.getFile();
    String directory = dialog.getDirectory();
    dialog.dispose();
    if (file == null) return null;
    // Directory and file are joined with no separator added.
    return directory + file;
  }

  public String urlStringFromDialog() {
    return urlStringFromDialog( null );
  }

  public String urlStringFromDialog( String initial ) {
    IntDialog dialog = new IntDialog( "URL", owner_, initial == null ? "" : initial );
    String text = dialog.textField_.getText();
    dialog.dispose();
    return text;
  }

  /**
   * The third flag is not used for reading.
   */
  public InputStream toInputStream( String name, boolean is_url_p, boolean unused )
                                                              throws IOException {
    if (is_url_p) return new URL( name ).openStream();
    return new FileInputStream( name );
  }

  /**
   * append_p adds to the end of a file (the log). An http URL gets the bytes as a POST, sent
   * when the stream is closed; a file: URL is written as its file.
   */
  public OutputStream toOutputStream( String name, boolean is_url_p, boolean append_p )
                                                              throws IOException {
    if (!is_url_p) return new FileOutputStream( name, append_p );
    URL url = new URL( name );
    // A file: URL writes straight to its path and honours append_p.
    if (url.getProtocol().equals( "file" ))
      return new FileOutputStream( url.getPath(), append_p );
    // For other protocols append_p has no effect.
    final URLConnection connection = url.openConnection();
    connection.setDoOutput( true );
    return new FilterOutputStream( connection.getOutputStream() ) {
      public void close() throws IOException {
        // Flushes and closes the request body.
        super.close();
        // The request only goes out once the reply is asked for.
        InputStream reply = connection.getInputStream();
        // Nothing is sent until the reply is requested. An HTTP error status makes getInputStream
        // throw, so close() reports the failure.
        reply.readAllBytes();
        reply.close();
      }
    };
  }

  /**
   * Reads all the text of the stream; see parseSpec for entry.
   */
  public FractalSpec readSpec( InputStream in, int entry ) throws IOException {
    // ISO-8859-1 maps each byte to one char, the same mapping writeText uses.
    return parseSpec( new String( in.readAllBytes(), "ISO-8859-1" ), entry );
  }

  /**
   * The text holds one or more entries as FractalSpec.toString writes them. entry -1 takes the
   * last one, any other value the one with that log_id; null when there is none. Fields that
   * are not written keep the values of a fresh FractalSpec.
   */
  public static FractalSpec parseSpec( String text, int entry ) {
    // A malformed number throws NumberFormatException out of here.
    FractalSpec found = null;
    int pos = text.indexOf( ENTRY_START );
    while (pos >= 0) {
      FractalSpec spec = new FractalSpec();
      int log_id = 0;
      // pos now points at "(log_id", the first field.
      pos++;                          // past the outer "("
      // Each field reads "(name value )"; the comment runs on to its end marker, so nothing
      // inside it is taken for a field or an entry.
      while (text.startsWith( "(", pos )) {
        // For example, "(range B4.0 )" gives the name "range" and the value "B4.0", which setField
        // reads as 4.0.
        int space = text.indexOf( ' ', pos );
        String name = text.substring( pos + 1, space );
        // The comment is the last field read from an entry. Scanning resumes at the next entry
        // start after its end marker.
        if (name.equals( "comment" )) {
          pos = text.indexOf( COMMENT_END, space ) + COMMENT_END.length();
          break;
        }
        int close = text.indexOf( " )", space );
        String value = text.substring( space + 1, close );
        // log_id is not stored in the spec. An entry without one counts as 0. Unknown names are
        // ignored.
        if (name.equals( "log_id" )) log_id = Integer.parseInt( value );
        else setField( spec, name, value );
        pos = close + 2;
      }
      // A later match replaces an earlier one, so with repeated log_ids the last wins.
      if (entry == -1 || log_id == entry) found = spec;
      pos = text.indexOf( ENTRY_START, pos );
    }
    return found;
  }

  private static void setField( FractalSpec spec, String name, String value ) {
    // Decimal fields carry a "B" before the number.
    if (value.startsWith( "B" )) value = value.substring( 1 );
    // "ct_r" gives "r". Names of three characters or fewer give "", which sets no part.
    String part = name.length() > 3 ? name.substring( 3 ) : "";
    if      (name.startsWith( "ct_" )) setPart( spec.center, part, value );
    else if (name.startsWith( "co_" )) setPart( spec.coeff, part, value );
    else if (name.startsWith( "tr_" )) setPart( spec.trans, part, value );
    else if (name.startsWith( "vx_" )) setPart( spec.vx, part, value );
    else if (name.startsWith( "vy_" )) setPart( spec.vy, part, value );
    else if (name.equals( "range" ))     spec.range = Double.parseDouble( value );
    else if (name.equals( "hifi" ))      spec.hifi_p = value.equals( "T" );
    else if (name.equals( "version" ))   spec.version = Double.parseDouble( value );
    else if (name.equals( "rangeOver" )) spec.rangeOver = Integer.parseInt( value );
    else if (name.equals( "panels" ))    spec.panels = Integer.parseInt( value );
    else if (name.equals( "panel_x" ))   spec.panel_x = Integer.parseInt( value );
    else if (name.equals( "panel_y" ))   spec.panel_y = Integer.parseInt( value );
    else if (name.equals( "width" ))     spec.pix_width = Integer.parseInt( value );
    else if (name.equals( "height" ))    spec.pix_height = Integer.parseInt( value );
    else if (name.equals( "depth" ))     spec.depth = Integer.parseInt( value );
    else if (name.equals( "id" ))        spec.which = value;
    else if (name.equals( "ccycles" ))   spec.color_cycles = Double.parseDouble( value );
    else if (name.equals( "pt_pix" ))    spec.pts_per_pixel = Integer.parseInt( value );
  }

  /**
   * Java picks this overload or the FastQuaternion one from the field's declared type. Unknown
   * part letters are ignored.
   */
  private static void setPart( BigQuaternion q, String part, String value ) {
    double d = Double.parseDouble( value );
    if      (part.equals( "r" )) q.r = d;
    else if (part.equals( "i" )) q.i = d;
    else if (part.equals( "j" )) q.j = d;
    else if (part.equals( "k" )) q.k = d;
  }

  private static void setPart( FastQuaternion q, String part, String value ) {
    double d = Double.parseDouble( value );
    if      (part.equals( "r" )) q.r = d;
    else if (part.equals( "i" )) q.i = d;
    else if (part.equals( "j" )) q.j = d;
    else if (part.equals( "k" )) q.k = d;
  }
}

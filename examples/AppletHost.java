// Plays the part of a browser's applet host for JQApplet, which these machines lack:
//   java -cp target/classes examples/AppletHost.java url=file:///path/to/image.gif [trap=...]
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AppletHost {
  public static void main( String[] args ) throws Exception {
    Map<String,String> parameters = new HashMap<>();
    for (String arg : args) {
      int eq = arg.indexOf( '=' );
      // Each argument must hold an '=': without one, eq is -1 and substring throws. It splits at
      // the first '=', so "url=a=b" gives url → "a=b", and a repeated name keeps its last value.
      parameters.put( arg.substring( 0, eq ), arg.substring( eq + 1 ) );
    }
    PelvoNia.JQApplet applet = new PelvoNia.JQApplet();
    // Applet.getParameter asks this stub, so the applet's parameters come from the map; document
    // base, code base and context are all null.
    applet.setStub( new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return null; }
      public URL getCodeBase() { return null; }
      public String getParameter( String name ) { return parameters.get( name ); }
      public AppletContext getAppletContext() { return null; }
      public void appletResize( int width, int height ) { }
    } );
    Frame frame = new Frame( "JQApplet" );
    frame.add( applet );
    frame.setSize( 300, 80 );
    frame.setLocation( 0, 850 );
    // The stub is already set, so init can read the parameters; init runs before start, and both
    // run before the frame is shown.
    applet.init();
    applet.start();
    frame.setVisible( true );
  }
}

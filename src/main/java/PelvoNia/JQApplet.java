/*
 * The applet entry point. init creates a JQCentral, shows a loaded label, and passes the url and
 * trap parameters to loadInitialImage.
 */
package PelvoNia;

import java.applet.Applet;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;

public class JQApplet extends Applet {

public void init() {
  JQCentral theWorks = new JQCentral( null );

  setLayout( new GridLayout(1,1,0,0) );
  Label loadedLabel = new Label(
                                        "JavaQuat 2.0 has loaded." );
  Color cream = new Color( 0xffffdd );
  loadedLabel.setBackground( cream );
  add( loadedLabel );
  String urlString = getParameter( "url" );
  if (urlString == null) urlString = getParameter( "URL" );
  if ((urlString != null) && (urlString.indexOf("://") < 0)) {
                                        urlString = "http://" + urlString;
  }
  String trapString = getParameter( "trap" );
  if (trapString == null) trapString = getParameter( "TRAP" );
  if ((trapString != null) && (trapString.indexOf("://") < 0)) {
                                        trapString = "http://" + trapString;
  }
                              
  theWorks.loadInitialImage( urlString, trapString );
  
}

}

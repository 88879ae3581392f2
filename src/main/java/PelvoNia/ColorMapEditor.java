/*
 * A window that pairs a 16×16 color map grid (mapBox) with a single-color editor and keeps the
 * parent JQCentral in step with every color change. Menu listeners arm one of four two-click modes
 * (copy, ramp, rotate/multiply, range sort) by setting a "points needed" counter to 2 and clearing
 * the other counters. Later calls to setIndexAndColor use up those clicks: the first records a
 * start index or color, and the second runs the operation on mapBox. With no mode armed, the
 * incoming color goes straight to the map, the editor and the parent. Sort order comes from three
 * comparator slots, chosen through checkbox menus and chained by Cmp3, and five saved maps in
 * savedColors_ can be restored through memLNR.
 */
package PelvoNia;

import PelvoNia.GIFDecoderPkg.GIFDecoder;
import PelvoNia.GIFDecoderPkg.RGBxSizeSequence;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

// <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< inheritance >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
public class ColorMapEditor
extends Frame
implements ColorConsumer, ColorMapOwner
{
/**
 * Packed as 0xRRGGBB for the Color(int) constructor used for cream below.
 */
static int CREAM = 0xFFFF99;

// >>>>>>>>>>>> whichRotHuePtAction_ modes >>>>>>>>>>>>>>>>>>>>>>>>>
final int ROT_HUE = 0;
final int MULT_SAT = 1;
final int MULT_BRI = 2;

// >>>>>>>>>>>>>> variables >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
ColorEditor colorEditor;
ColorMapBox mapBox;
private ColorMapEditor self_;
/**
 * Absolute map index of the color being edited; setColor writes here, and the range operations
 * also receive it.
 */
int colorMapIndex = 0;
/**
 * Subtracted from every incoming index before it addresses mapBox, so mapBox positions are
 * relative to this offset.
 */
int offsetIntoColorMap = 0;
/**
 * Each mode counter counts down 2 → 1 → 0: 2 waits for the first click, 1 waits for the second,
 * and 0 means the mode is idle.
 */
private int rotHuePointsNeeded = 0; // 0, 1 or 2
private int rotHueDegrees_ = 0;
private double satBriMult_ = 1.0;
/**
 * Read only when the second rotate/multiply click arrives; the hue, saturation and brightness
 * listeners set it together with arming rotHuePointsNeeded.
 */
private int whichRotHuePtAction_ = ROT_HUE;
private int rampPointsNeeded = 0; // 0, 1 or 2
       /**
        * Start index shared by the ramp mode and the rotate/multiply mode; only one of them is
        * armed at a time.
        */
       int firstRampIndex = 0;
       Color firstRampColor = null;
Color cream = new Color(CREAM);
Color[] alertColors3 = new Color[]{ cream, Color.yellow, Color.pink };
// >>>>>>>>>>>>>>> prompts for mouse-driven operations >>>>>>>>>>>>
String[] rampLabels = new String[] {
  "Ramp Colors", "2nd Color", "1st Color" };
String[] copyColorLabels = new String[] {
  "Copy Color", "Mouse Destination", "Mouse Source" };
private int copyColorPointsNeeded = 0; // used by 'Copy Color' routines: 0, 1 or 2
       Color firstCopyColor = null;
JQCentral parent;
int numberOfColors;
boolean updateCanvas_p = true;
Color[][] savedColors_; // 5 sets of 256 colors; set 0 holds 'Mem 5'
boolean hueUpRampP_ = false;
private Menu sortKeyMenu_ = null;
/**
 * Which of the three threeSortKeys_ slots (0..2) the next key checkbox writes into; keyNumLNR
 * changes it.
 */
private int sortKeyToSet_ = 0;  // menu item to be set by next selection
private Cmp[] threeSortKeys_ = null; // primary, secondary and tertiary sort keys
private Vector sortCheckBoxes_ = null;
/**
 * Boundary in sortCheckBoxes_ between the key-number boxes (positions 0..2) and the key boxes
 * (3..8).
 */
private int firstSortKeyPosition_ = 0;
private int sortPointsNeeded = 0; // used by 'Sort' routines: 0, 1 or 2
private int firstSortIndex = 0;
// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
String[] hex = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
                 "A", "B", "C", "D", "E", "F"     };

// >>>>>>>>>>>>>>>>>>>>>>>>>>> constructor >>>>>>>>>>>>>>>>>>>>>>>>>>
ColorMapEditor(JQCentral p, int colorCount)
{
  super("Color Map Editor");
  int checkBoxCount = 0; // also used with newKeyCheckbox()
  // Kept so inner listener classes can reach the outer instance's fields explicitly.
  self_ = this;
  parent = p;
  numberOfColors = colorCount;
  sortCheckBoxes_ = new Vector(9);
  threeSortKeys_ = new Cmp[3];
  Color nearBlack = new Color(1,1,1);
  // One row and two columns; the add order below puts the map grid on the left and the editor on
  // the right.
  setLayout(new GridLayout(1, 2, 2, 2));
  colorEditor = new ColorEditor(this);
  Color black = new Color(0,0,0);
  // Every slot starts black so that restoring a memory that was never saved yields black rather
  // than a null, which memLNR's getRed() call would reject.
  savedColors_ = new Color[5][256];

  for (int i = 0; i < 5; i++)
    for (int j = 0; j < 256; j++)
      savedColors_[i][j] = black;

  mapBox = new ColorMapBox(this, 16, 16, 300);
  add(mapBox);
  add(colorEditor);
  MenuBar menuBar = new MenuBar();
  setMenuBar(menuBar);
  // The File menu is named differently when the parent reports it is running as an applet.
  String fileMenuName = parent.asAppletP() ? "JQFile" : "File";
  Menu fileMenu = new Menu(fileMenuName, true);
  menuBar.add(fileMenu);
  MenuItem readMI = new MenuItem("Read GIF Colors");
  readMI.addActionListener(new readLNR());
  readMI.setShortcut(new MenuShortcut(KeyEvent.VK_G));
  fileMenu.add(readMI);
  MenuItem closeMI = new MenuItem("Close");
  closeMI.addActionListener(new closeLNR());
  closeMI.setShortcut(new MenuShortcut(KeyEvent.VK_W));
  fileMenu.add(closeMI);
  Menu toolsMenu = new Menu("Tools", true);
  menuBar.add(toolsMenu);
  MenuItem generalMI = new MenuItem("Copy Color");
  generalMI.addActionListener(new copyLNR());
  generalMI.setShortcut(new MenuShortcut(KeyEvent.VK_K));
  toolsMenu.add(generalMI);
  generalMI = new MenuItem("Ramp Colors (ROYGBV)");
  generalMI.addActionListener(new rampLNR());
  generalMI.setShortcut(new MenuShortcut(KeyEvent.VK_R));
  toolsMenu.add(generalMI);
  generalMI = new MenuItem("Reverse Ramp Colors (VBGYOR)");
  generalMI.addActionListener(new revrampLNR());
  toolsMenu.add(generalMI);
  toolsMenu.addSeparator();
  generalMI = new MenuItem("Rotate Selected Hues");
  generalMI.addActionListener(new rotHueLNR());
  toolsMenu.add(generalMI);
  generalMI = new MenuItem("Multiply Selected Saturations");
  generalMI.addActionListener(new SatLNR());
  toolsMenu.add(generalMI);
  generalMI = new MenuItem("Multiply Selected Brightnesses");
  generalMI.addActionListener(new BriLNR());
  toolsMenu.add(generalMI);
  toolsMenu.addSeparator();
  Menu getMapMenu = new Menu("Restore Color Map", true);
  toolsMenu.add(getMapMenu);
  MenuItem mem1MI = new MenuItem("Get Mem 1");
  mem1MI.addActionListener(new memLNR(1,false));
  mem1MI.setShortcut(new MenuShortcut(KeyEvent.VK_1));
  getMapMenu.add(mem1MI);
  MenuItem mem2MI = new MenuItem("Get Mem 2");
  mem2MI.addActionListener(new memLNR(2,false));
  mem2MI.setShortcut(new MenuShortcut(KeyEvent.VK_2));
  getMapMenu.add(mem2MI);
  MenuItem mem3MI = new MenuItem("Get Mem 3");
  mem3MI.addActionListener(new memLNR(3,false));
  mem3MI.setShortcut(new MenuShortcut(KeyEvent.VK_3));
  getMapMenu.add(mem3MI);
  MenuItem mem4MI = new MenuItem("Get Mem 4");
  mem4MI.addActionListener(new memLNR(4,false));
  mem4MI.setShortcut(new MenuShortcut(KeyEvent.VK_4));
  getMapMenu.add(mem4MI);
  MenuItem mem5MI = new MenuItem("Get Mem 5");
  // "Mem 5" uses slot 0 of savedColors_, as the field comment states; Mem 1..4 use slots 1..4.
  mem5MI.addActionListener(new memLNR(0,false));
  mem5MI.setShortcut(new MenuShortcut(KeyEvent.VK_5));
  getMapMenu.add(mem5MI);
  Menu saveMapMenu = new Menu("Save Color Map", true);
  toolsMenu.add(saveMapMenu);
  MenuItem memS1MI = new MenuItem("Save to Mem 1");
  memS1MI.addActionListener(new memLNR(1,true));
  saveMapMenu.add(memS1MI);
  MenuItem memS2MI = new MenuItem("Save to Mem 2");
  memS2MI.addActionListener(new memLNR(2,true));
  saveMapMenu.add(memS2MI);
  MenuItem memS3MI = new MenuItem("Save to Mem 3");
  memS3MI.addActionListener(new memLNR(3,true));
  saveMapMenu.add(memS3MI);
  MenuItem memS4MI = new MenuItem("Save to Mem 4");
  memS4MI.addActionListener(new memLNR(4,true));
  saveMapMenu.add(memS4MI);
  MenuItem memS5MI = new MenuItem("Save to Mem 5");
  memS5MI.addActionListener(new memLNR(0,true));
  saveMapMenu.add(memS5MI);

// ===================== sort menu setup =================
// first the key-number checkboxes, then the key checkboxes
Menu currentMenu;
Menu sortMenu = new Menu("Sort", true);
menuBar.add(sortMenu);
currentMenu = new Menu("Set Key #");
sortMenu.add(currentMenu);
// Builds "Key 1".."Key 3" at vector positions 0..2; only Key 1 starts checked, matching
// sortKeyToSet_ = 0.
currentMenu.add(newKeyNumCheckbox(checkBoxCount++));  // Key #
currentMenu.add(newKeyNumCheckbox(checkBoxCount++));  // Key #
currentMenu.add(newKeyNumCheckbox(checkBoxCount++));  // Key #
sortKeyMenu_ = new Menu("Set Key");
sortKeyToSet_ = 0;
sortMenu.add(sortKeyMenu_); // Set Key #, whichever is active
// After the three key-number boxes this is 3, so the key checkboxes occupy positions 3..8.
firstSortKeyPosition_ = checkBoxCount;
// ========= continue with main section of sort menu ==========
// checkbox positions: 3..8
String[] keys = { "Hue", "Saturation", "Brightness",
    "Red", "Green", "Blue" };
// The default keys are hue, saturation and brightness; each comparator stores its checkbox
// position (3, 4, 5) so setSortMenuCheckboxes can check the box of whichever key fills a slot.
CheckboxMenuItem hue = newKeyCheckbox(keys[0], checkBoxCount++);
threeSortKeys_[0] = new HueCmp(checkBoxCount-1);
// Hue is checked at start because the active slot is Key 1, which holds the hue comparator.
sortKeyMenu_.add(hue); hue.setState(true);
sortKeyMenu_.add(newKeyCheckbox(keys[1], checkBoxCount++));
threeSortKeys_[1] = new SatCmp(checkBoxCount-1);
sortKeyMenu_.add(newKeyCheckbox(keys[2], checkBoxCount++));
threeSortKeys_[2] = new BriCmp(checkBoxCount-1);
sortKeyMenu_.add(newKeyCheckbox(keys[3], checkBoxCount++));
sortKeyMenu_.add(newKeyCheckbox(keys[4], checkBoxCount++));
sortKeyMenu_.add(newKeyCheckbox(keys[5], checkBoxCount++));
// "Sort All" sorts at once; "Sort Color Range" arms the two-click range sort handled in
// setIndexAndColor.
MenuItem MI = new MenuItem("Sort All Colors.");
MI.addActionListener(new sortLNR());
sortMenu.add(MI);
MI = new MenuItem("Sort Color Range.");
MI.addActionListener(new ssortLNR());
sortMenu.add(MI);
// ===================== END "sort" menu setup =================
Menu windowsMenu = new Menu("Windows", true);
menuBar.add(windowsMenu);
MenuItem parmsMI = new MenuItem("Parameters");
parmsMI.addActionListener(new parmsLNR());
windowsMenu.add(parmsMI);
MenuItem msgMI = new MenuItem("Messages");
msgMI.addActionListener(new msgLNR());
windowsMenu.add(msgMI);
msgMI.setShortcut(new MenuShortcut(KeyEvent.VK_M));
parmsMI.setShortcut(new MenuShortcut(KeyEvent.VK_EQUALS));
addWindowListener(new MyWinLNR());
setSize(450, 250);
// Fixed size 450×250, which the grid and editor layout relies on.
setResizable(false);
}
// >>>>>>>>>>>>>>>>>>>>>>>>> debugP >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
public boolean debugP() {
  return parent.debugP();
}

// >>>>>>>>>>>>>>>>>>>>>>>>> sort menu helpers >>>>>>>>>>>>>>>>>>>>>>>>>>
// ====================== newKeyNumCheckbox ==================
private CheckboxMenuItem newKeyNumCheckbox(int key) {
  // Labels are 1-based: key 0 becomes "Key 1".
  CheckboxMenuItem cmi = new CheckboxMenuItem("Key " + (key+1));
  cmi.addItemListener(new keyNumLNR(key));
  cmi.setState( (key == 0) ? true : false);
  sortCheckBoxes_.addElement(cmi);
  return cmi;
}
// ====================== newKeyCheckbox ==================
private CheckboxMenuItem newKeyCheckbox(String name,
  int boxPosition) {
  CheckboxMenuItem cmi = new CheckboxMenuItem(name);
  cmi.addItemListener(new keyLNR(name, boxPosition));
  cmi.setState(false);
  sortCheckBoxes_.addElement(cmi);
  return cmi;
}
// ====================== setSortMenuCheckboxes ==================
// caller is an index into sortCheckBoxes Vector.
private void setSortMenuCheckboxes(int caller) {
  // Key-number boxes act as a radio group among themselves; key boxes act as a radio group among
  // themselves. The caller's own key box is left as AWT set it. Example: caller 1 checks Key 2 and
  // unchecks Key 1 and Key 3, unchecks all boxes 3..8, then checks position
  // threeSortKeys_[1].idNumber(), 4 (Saturation) by default.
  int nbr = sortCheckBoxes_.size();
  for (int i = 0; i < nbr; i++) {
    // Key-number boxes change only when a key-number box was the caller; choosing a key leaves the
    // Key # selection as it is.
    if (i < firstSortKeyPosition_ && caller < firstSortKeyPosition_)
      ((CheckboxMenuItem)sortCheckBoxes_.elementAt(i)).setState(
        (i == caller) ? true : false);
    else
      if (i >= firstSortKeyPosition_ && i != caller )
        ((CheckboxMenuItem)sortCheckBoxes_.elementAt(i)).setState(false);
  }
  // when a key number was chosen, check the key currently assigned to it
  if (caller < firstSortKeyPosition_) {
    // Shows which key the newly selected slot currently holds, so the Set Key submenu reflects
    // that slot.
    int selectedKeyPosition = threeSortKeys_[caller].idNumber();
    ((CheckboxMenuItem)sortCheckBoxes_.elementAt(selectedKeyPosition)).setState(true);
  }
}
// >>>>>>>>>>>>>>>>>>>>>>>>> get/set colormap indices and colors >>>>>
/* Called for each color when a color map is loaded,
     hence the boolean 'completely_p' parameter (T/F). */
public void setIndexAndColor(int i, Color c, boolean completely_p) {

// Modes are tested in the order ramp, rotate/multiply, copy, sort. The listeners clear the other
// counters, so only one branch is normally live; while any mode is armed, the clicked color is not
// written through the normal path.
if (rampPointsNeeded > 0) {
  // The mouse-mode branches work in mapBox coordinates, so the offset is removed first.
  i -= offsetIntoColorMap;
  /* we're doing a color ramp. First point clicked... */
  if (rampPointsNeeded == 1) {
    rampPointsNeeded = 0;
    // The second click supplies the end index and color. The ramp runs between the two clicked
    // cells, using the editor's RGB_p flag and the direction chosen by the ramp or reverse-ramp
    // menu item.
    mapBox.rampColors(firstRampIndex, firstRampColor, i, c,
      colorMapIndex, colorEditor.RGB_p, hueUpRampP_);
  }
  else {
    firstRampIndex = i;
    firstRampColor = c;
    rampPointsNeeded = 1;
    // The first click only records index and color, then prompts for the second point.
    parent.message(rampLabels[1],false);
  }
}// ================= end if(rampPointsNeeded) ================
else
if (rotHuePointsNeeded > 0) {
  i -= offsetIntoColorMap;
  /* Rotate hues or multiply saturation or brightness over the selected range... */
  if (rotHuePointsNeeded == 1) {
    // The counter is reset before the action, so a further click falls back to normal editing.
    rotHuePointsNeeded = 0;
    if (whichRotHuePtAction_ == ROT_HUE) {
      // The range runs from the first click to this one; rotHueDegrees_ or satBriMult_ comes from
      // the dialog shown when the mode was armed.
      mapBox.rotateHues(firstRampIndex, i, colorMapIndex, rotHueDegrees_);
    }
    else
    if (whichRotHuePtAction_ == MULT_SAT) {
      mapBox.multiplySaturation(firstRampIndex, i, colorMapIndex, satBriMult_);
    }
    else
    if (whichRotHuePtAction_ == MULT_BRI) {
      mapBox.multiplyBrightness(firstRampIndex, i, colorMapIndex, satBriMult_);
    }
  } else { // rotHuePointsNeeded==2
    // Shares firstRampIndex with the ramp mode.
    firstRampIndex = i;
    rotHuePointsNeeded = 1;
    parent.message(rampLabels[1],false);
  }
}
else
if (copyColorPointsNeeded > 0) {
  i -= offsetIntoColorMap;
  /* we're doing a 'Copy Color' */
  if (copyColorPointsNeeded == 1) {
    copyColorPointsNeeded = 0;
    // Writes the first clicked color at the second clicked index, in both mapBox and the parent,
    // with a full update.
    mapBox.setColorAt(i, firstCopyColor);
    parent.setIndexAndColor(i, firstCopyColor, true);
  }
  else {
    // Only the color of the first cell is kept; its index is not needed.
    firstCopyColor = c;
    copyColorPointsNeeded = 1;
    parent.message(copyColorLabels[1],false);
  }
}// ================= end if(copyColorPointsNeeded) ================
else
if (sortPointsNeeded > 0) {
  i -= offsetIntoColorMap;
  /* we're doing a color sort */
  if (sortPointsNeeded == 1) {
    sortPointsNeeded = 0;
    // Built from the slots as they stand at the second click, so key changes made between the
    // clicks take effect.
    Cmp rcomp = new Cmp3(threeSortKeys_[0], threeSortKeys_[1],
                      threeSortKeys_[2]);
    // The sort returns an index map, which is handed to the parent so that image pixels can follow
    // their colors to new positions.
    int[] pixelMap = mapBox.sortColors(firstSortIndex, i, rcomp);
    self_.parent.remapPixelIndices(pixelMap); // JQCentral
  }
  else {
    firstSortIndex = i;
    sortPointsNeeded = 1;
    parent.message(rampLabels[1],false);
  }
}// ================= end if(sortPointsNeeded) ================
// otherwise, just copy color to and from colormap
else { // the normal way
  // Normal path: the index becomes the edit target, and setColor forwards completely_p to the
  // parent through updateCanvas_p. The flag is then restored to true, so later setColor calls
  // update fully. During a bulk load only the last color passes true; for a 256-color table that
  // is i == 255, so the parent redraws once.
  colorMapIndex = i;
  updateCanvas_p = completely_p;
  setColor(c);
  updateCanvas_p = true;
  if (completely_p) {
    // The editor panel and its hex label follow only on full updates, which avoids 255 redundant
    // editor refreshes during a load.
    colorEditor.setColor(c);
    colorEditor.setLabel(makeLabel(i));
  }
}// ===== end else =====

} /* >>>>>>>>>>>>>>>>>> setIndexAndColor() >>>>>>>>>>>>>>>>>>>>> */
// ===================== makeLabel =======================
private String makeLabel(int i) {
  // Two hex digits from the 0..255 index, e.g. 171 → hex[10] "A" and hex[11] "B" → "AB". An index
  // of 256 or more would overrun hex.
  String hiChar = hex[i / 16];
  String loChar = hex[i % 16];
  return(hiChar + loChar);
}
// >>>>>>>>>>>>>>>>>>>>>>>>> setColor() >>>>>>>>>>>>>>>>>>>>>>>>>>>>>
public void setColor(Color c) {
  if (parent.debugP()) System.out.println("cMapEd.setColor Entry");
  // mapBox takes the offset-relative position while the parent takes the absolute colorMapIndex.
  mapBox.setColorAt(colorMapIndex - offsetIntoColorMap, c);
  if (parent.debugP()) System.out.println("cMapEd.setColor Mid");
  // updateCanvas_p is true except while setIndexAndColor is passing through a partial update.
  parent.setIndexAndColor(colorMapIndex, c, updateCanvas_p);
  if (parent.debugP()) System.out.println("cMapEd.setColor Exit");
}
// >>>>>>>>>>>>>>>>>>>>>> loadGIFColorMap >>>>>>>>>>>>>>>>
/** Load the global color table of a GIF file chosen by the user
    into the color map. */
public void loadGIFColorMap() {
  GIFDecoder gifDecoder = null;
  InputStream stream1 = null;
  FractalSpec args = null;

  String pathname = null;
  boolean is_url_p = false;
  JQIO inUtility = new JQIO(parent, this);

  // With pathname null and is_url_p false, the path comes from the local file dialog.
  if (pathname == null) {
    if (is_url_p) {
      pathname = inUtility.urlStringFromDialog();
    }
    else {
      pathname =
        inUtility.pathFromDialog(true);
    }
  }
  // A cancelled or empty choice leaves the map untouched.
  if (pathname == null || pathname.length() == 0) {
    parent.message("No action taken.", false);
    return;
  }
      
  try
  {
    stream1 = inUtility.toInputStream(pathname, is_url_p, false);
    // A missing stream becomes an IOException so the catch below reports it the same way as decode
    // errors.
    if(stream1 == null)
      throw(new IOException("NOT FOUND: "+pathname));
    gifDecoder = new GIFDecoder(stream1, true);
    RGBxSizeSequence colorTable1 = gifDecoder.globalRGBTable();
    // A GIF without a global color table leaves the map unchanged, with no message.
    if (colorTable1 != null) {
      // table holds signed bytes; shift them into 0..255
      int length1 = colorTable1.byteTable.length/3;
      int i = 0;
      for (i = 0; i < length1; i++) {
        int ix3 = i * 3;
        int red1 = colorTable1.byteTable[ix3];   if (red1 < 0) red1 += 256;
        int green1 = colorTable1.byteTable[ix3+1]; if (green1 < 0) green1 += 256;
        int blue1 = colorTable1.byteTable[ix3+2]; if (blue1 < 0) blue1 += 256;
        Color color1 = new Color(red1, green1, blue1);
        // Routed through setIndexAndColor so each color reaches mapBox and the parent; only the
        // final entry requests the full update.
        setIndexAndColor(i, color1, i == length1-1);
      }// end FOR
    }
  } catch(Throwable e) {
    // Any failure, including decoder errors, is shown in the message window instead of
    // propagating; a null message falls back to toString().
    parent.message((e.getMessage() == null) ? e.toString() : e.getMessage(), false);
  } finally {
    // The stream is closed on every path; failures while closing are ignored.
    try {
      if (stream1 != null) stream1.close();
    } catch(Throwable e) {}
  }
}// ======== end loadGIFColorMap() >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

// >>>>>>>>>>>>>>>>>>>>>>>>>> receiveMemoryColor >>>>>>>>>>>>>>>>>>>>>>
/* Store one color of one of the five color maps kept
   inside this ColorMapEditor.                                  */
public void receiveMemoryColor(int map, int index, Color color) {
  // Stores an opaque copy with the same RGB; map must be 0..4 and index 0..255 to fit
  // savedColors_.
  savedColors_[map][index] = new Color(color.getRed(), color.getGreen(),
    color.getBlue());
}

// <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< listener classes >>>>>>>>>>>>>>>>>
class MyWinLNR implements WindowListener {
  /**
   * The parent awaits map clicks only while this window is open, de-iconified or active; closing
   * or iconifying turns that off, and deactivation leaves it as it is.
   */
  public void windowOpened(WindowEvent e) { parent.setAwaitingPoint(true); }
  public void windowClosing(WindowEvent e) { parent.setAwaitingPoint(false);
    // Closing only hides the frame, so its state and menus survive for the next time it is shown.
    self_.setVisible(false); }
  public void windowClosed(WindowEvent e) { parent.setAwaitingPoint(false); }
  public void windowIconified(WindowEvent e) { parent.setAwaitingPoint(false); }
  public void windowDeiconified(WindowEvent e) { parent.setAwaitingPoint(true); }
  public void windowActivated(WindowEvent e) { parent.setAwaitingPoint(true); }
  public void windowDeactivated(WindowEvent e) {}
}
class readLNR implements ActionListener {
  public void actionPerformed(ActionEvent e) {
    self_.loadGIFColorMap();
  }
}
class closeLNR implements ActionListener {
  public void actionPerformed(ActionEvent e) {
    // Same effect as closing the window: hide, and stop the parent awaiting points.
    self_.setVisible(false);
    parent.setAwaitingPoint(false);
  }
}
class copyLNR implements ActionListener {
  // self_.copyColorPointsNeeded==1 when first point of pair is selected
  public void actionPerformed(ActionEvent e) {
    // synchronize and turn off other mouse-triggering menu items
    self_.rampPointsNeeded = 0;  // normally 0...
    self_.sortPointsNeeded = 0;  // normally 0...
    // Arms copy and zeroes the other counters, so the priority chain in setIndexAndColor sees only
    // this mode.
    self_.copyColorPointsNeeded = 2;
    self_.rotHuePointsNeeded = 0; // normally 0 or 2
    self_.parent.message(copyColorLabels[2],false);
  }
}
class rampLNR implements ActionListener {
  public void actionPerformed(ActionEvent e) {
    // synchronize and turn off other mouse-triggering menu items
    self_.copyColorPointsNeeded = 0;  // normally 0...
    self_.sortPointsNeeded = 0;  // normally 0...
    self_.rampPointsNeeded = 2;
    self_.rotHuePointsNeeded = 0; // normally 0 or 2
    // The only difference from revrampLNR is this flag, which is passed to mapBox.rampColors as
    // the ramp direction.
    self_.hueUpRampP_ = true;
    self_.parent.message(rampLabels[2],false);
  }
}
class revrampLNR implements ActionListener {
  public void actionPerformed(ActionEvent e) {
    // synchronize and turn off other mouse-triggering menu items
    self_.copyColorPointsNeeded = 0;  // normally 0...
    self_.sortPointsNeeded = 0;  // normally 0...
    self_.rampPointsNeeded = 2;
    self_.rotHuePointsNeeded = 0; // normally 0 or 2
    // false selects the reverse direction for the ramp.
    self_.hueUpRampP_ = false;
    self_.parent.message(rampLabels[2],false);
  }
}
class rotHueLNR implements ActionListener {
  public void actionPerformed(ActionEvent e) {
    // synchronize and turn off other mouse-triggering menu items
    self_.copyColorPointsNeeded = 0;  // normally 0...
    self_.rampPointsNeeded = 0;  // normally 0...
    self_.sortPointsNeeded = 0;  // normally 0...
    // The mode is armed before the dialog, and the dialog is prefilled with the last rotation.
    self_.rotHuePointsNeeded = 2;
    self_.whichRotHuePtAction_ = ROT_HUE;
    IntDialog dialog = new IntDialog("Degrees shift:",
      self_,String.valueOf(rotHueDegrees_));
    try {
      // A value that does not parse leaves rotHueDegrees_ unchanged and reports the error.
      rotHueDegrees_ = dialog.getValue();
      self_.parent.message(rampLabels[2],false);
    } catch(NumberFormatException except) {
      parent.message("Illegal # of degrees: " + except, true);
      parent.message((except.getMessage() == null) ? except.toString() : except.getMessage(), true);
      self_.parent.message("Aborted",true);
    }
  }
}
class SatLNR implements ActionListener {
  public void actionPerformed(ActionEvent e) {
    // synchronize and turn off other mouse-triggering menu items
    self_.copyColorPointsNeeded = 0;  // normally 0...
    self_.rampPointsNeeded = 0;  // normally 0...
    self_.sortPointsNeeded = 0;  // normally 0...
    // Saturation and brightness share satBriMult_, so the dialog is prefilled with the last
    // multiplier from either.
    self_.rotHuePointsNeeded = 2;
    self_.whichRotHuePtAction_ = MULT_SAT;
    IntDialog dialog = new IntDialog("Saturation Multiplier:",
      self_,String.valueOf(satBriMult_));
    try {
      // Parsed as a double, so fractional multipliers such as 0.5 are accepted.
      satBriMult_ = dialog.getDoubleValue();
      self_.parent.message(rampLabels[2],false);
    } catch(NumberFormatException except) {
      parent.message("Illegal # of degrees: " + except, true);
      parent.message((except.getMessage() == null) ? except.toString() : except.getMessage(), true);
      self_.parent.message("Aborted",true);
    }
  }
}
class BriLNR implements ActionListener {
  public void actionPerformed(ActionEvent e) {
    // synchronize and turn off other mouse-triggering menu items
    self_.copyColorPointsNeeded = 0;  // normally 0...
    self_.rampPointsNeeded = 0;  // normally 0...
    self_.sortPointsNeeded = 0;  // normally 0...
    self_.rotHuePointsNeeded = 2;
    self_.whichRotHuePtAction_ = MULT_BRI;
    IntDialog dialog = new IntDialog("Brightness Multiplier::",
      self_,String.valueOf(satBriMult_));
    try {
      // Same shared multiplier as SatLNR; whichRotHuePtAction_ decides which channel it scales.
      satBriMult_ = dialog.getDoubleValue();
      self_.parent.message(rampLabels[2],false);
    } catch(NumberFormatException except) {
      parent.message("Illegal # of degrees: " + except, true);
      parent.message((except.getMessage() == null) ? except.toString() : except.getMessage(), true);
      self_.parent.message("Aborted",true);
    }
  }
}// ====================== END BriLNR() ===================
// -------------- Cmp3 stuff --------------------------------
class CmpBase {  // remembers the sort-menu checkbox position of a key
  /**
   * The comparator's position in sortCheckBoxes_, which setSortMenuCheckboxes uses to check the
   * matching box.
   */
  protected int idNumber_ = -1;
  public CmpBase(int id) {
    idNumber_ = id;
  }
  public int idNumber() {
    return idNumber_;
  }
}//=================end CmpBase class ==================
class RedCmp extends CmpBase implements Cmp {
  public RedCmp(int id) {
    super(id);
  }
  public int cmp(Object a, Object b)
  {
    int ra = ((Color)a).getRed();
    int rb = ((Color)b).getRed();
    // Components are 0..255, so the difference lies in -255..255 and cannot overflow; negative
    // means a sorts first.
    return(ra - rb);
  }
}//=================end RedCmp class ==================
class GreenCmp extends CmpBase implements Cmp {
  public GreenCmp(int id) {
    super(id);
  }
  public int cmp(Object a, Object b)
  {
    int ga = ((Color)a).getGreen();
    int gb = ((Color)b).getGreen();
    return(ga - gb);
  }
}//=================end GreenCmp class ==================
class BlueCmp extends CmpBase implements Cmp {
  public BlueCmp(int id) {
    super(id);
  }
  public int cmp(Object a, Object b)
  {
    int ba = ((Color)a).getBlue();
    int bb = ((Color)b).getBlue();
    return(ba - bb);
  }
}//=================end BlueCmp class ==================
class HueCmp extends CmpBase implements Cmp {
  public HueCmp(int id) {
    super(id);
  }
  public int cmp(Object a, Object b)
  {
    int ra = ((Color)a).getRed();
    int rb = ((Color)b).getRed();
    int ga = ((Color)a).getGreen();
    int gb = ((Color)b).getGreen();
    int ba = ((Color)a).getBlue();
    int bb = ((Color)b).getBlue();
    // Both colors are converted to HSB on every comparison; index 0 holds hue in 0..1.
    float hsba[] = Color.RGBtoHSB(ra, ga, ba, new float[3]);
    float hsbb[] = Color.RGBtoHSB(rb, gb, bb, new float[3]);
    // Hue is scaled by 3600 and truncated, e.g. 0.5 vs 0.25 gives 900; hues less than 1/3600 apart
    // compare equal and fall through to the next key in Cmp3.
    return( (int)(3600f*(hsba[0] - hsbb[0])) );
  }
}//=================end HueCmp class ==================
class SatCmp extends CmpBase implements Cmp {
  public SatCmp(int id) {
    super(id);
  }
  public int cmp(Object a, Object b)
  {
    int ra = ((Color)a).getRed();
    int rb = ((Color)b).getRed();
    int ga = ((Color)a).getGreen();
    int gb = ((Color)b).getGreen();
    int ba = ((Color)a).getBlue();
    int bb = ((Color)b).getBlue();
    float hsba[] = Color.RGBtoHSB(ra, ga, ba, new float[3]);
    float hsbb[] = Color.RGBtoHSB(rb, gb, bb, new float[3]);
    // Saturation is scaled by 1000, so differences under 0.001 count as ties.
    return( (int)(1000f*(hsba[1] - hsbb[1])) );
  }
}//=================end SatCmp class ==================
class BriCmp extends CmpBase implements Cmp {
  public BriCmp(int id) {
    super(id);
  }
  public int cmp(Object a, Object b)
  {
    int ra = ((Color)a).getRed();
    int rb = ((Color)b).getRed();
    int ga = ((Color)a).getGreen();
    int gb = ((Color)b).getGreen();
    int ba = ((Color)a).getBlue();
    int bb = ((Color)b).getBlue();
    float hsba[] = Color.RGBtoHSB(ra, ga, ba, new float[3]);
    float hsbb[] = Color.RGBtoHSB(rb, gb, bb, new float[3]);
    // Brightness is scaled by 1000, so differences under 0.001 count as ties.
    return( (int)(1000f*(hsba[2] - hsbb[2])) );
  }
}//=================end BriCmp class ==================
class Cmp3 implements Cmp {
  Cmp key1_;
  Cmp key2_;
  Cmp key3_;
  public Cmp3(Cmp key1, Cmp key2, Cmp key3) {
    key1_ = key1;
    key2_ = key2;
    key3_ = key3;
  }
  public int idNumber() {
    // -1 because a chained comparator has no checkbox of its own.
    return -1;
  }
  public int cmp(Object a, Object b)
  {
  // Lexicographic: the second and third keys decide only when the earlier keys tie.
  int delta = key1_.cmp(a,b);
  if (delta != 0)
    return delta;
  else
  {
    delta = key2_.cmp(a,b);
    if (delta != 0)
      return delta;
    else
      return key3_.cmp(a,b);
  }
  }
}//=================end Cmp3 class ==================
class keyNumLNR implements ItemListener {
  int key_;
  public keyNumLNR(int key) {
    key_ = key;
  }
  public void itemStateChanged(ItemEvent event) {
    // Only selection matters; the deselect event that AWT also delivers is ignored.
    if (event.getStateChange() == ItemEvent.SELECTED) {
      setSortMenuCheckboxes(key_);
      // The submenu title shows which slot the key checkboxes will fill.
      sortKeyMenu_.setLabel("Set Key " + (key_ + 1));
      parent.message("ColorMapEditor$keyNumLNR string=" +
        (key_+1),true);
      // Later keyLNR selections write into this slot.
      sortKeyToSet_ = key_;
    }
  }
}//=================end keyNumLNR class ==================
class keyLNR implements ItemListener {
  Cmp key_;
  int positionInVector_;
  public keyLNR(String key, int position) {
    positionInVector_ = position;
    // Maps the fixed menu labels to comparators carrying their checkbox position; any other label
    // leaves key_ null after printing an error.
    if( key.equals("Hue") )        key_ = new HueCmp(position);
    else if( key.equals("Saturation") ) key_ = new SatCmp(position);
    else if( key.equals("Brightness"))  key_ = new BriCmp(position);
    else if( key.equals("Red") )        key_ = new RedCmp(position);
    else if( key.equals("Green") )      key_ = new GreenCmp(position);
    else if( key.equals("Blue") )       key_ = new BlueCmp(position);
    else System.err.println("Error in keyLNR constructor");
  }
  public void itemStateChanged(ItemEvent event) {
    if (event.getStateChange() == ItemEvent.SELECTED) {
      // The same comparator object may end up in more than one slot, which only repeats a key in
      // Cmp3.
      threeSortKeys_[sortKeyToSet_] = key_;
      setSortMenuCheckboxes(positionInVector_);
    }
  }
}//=================end keyLNR class ==================
// ---------------- end of Cmp3 stuff ------------------------------------
// <<<<<<<<<<<<<<<<<<<<<<<<<< end of sort stuff >>>>>>>>>>>>>>>>>>>>>>>>>>
class sortLNR implements ActionListener {
  public void actionPerformed(ActionEvent e) {
    Cmp rcomp = new Cmp3(threeSortKeys_[0], threeSortKeys_[1],
                      threeSortKeys_[2]);
    // Sorts the full 0..255 range at once, without clicks, with the same key chain and pixel remap
    // as the range sort.
    int[] pixelMap = mapBox.sortColors(0, 255, rcomp);
    self_.parent.remapPixelIndices(pixelMap); // JQCentral
  }
}// ========== end sortLNR() ===============
class ssortLNR implements ActionListener {
  // self_.sortPointsNeeded==1 when first point of pair is selected
  public void actionPerformed(ActionEvent e) {
    // turn off other screen-mouse menu items
    self_.copyColorPointsNeeded = 0;
    // Arms the range sort and clears the other modes.
    self_.sortPointsNeeded = 2;
    self_.rampPointsNeeded = 0;  // normally 0...
    self_.rotHuePointsNeeded = 0; // normally 0, 1 or 2
    self_.hueUpRampP_ = true;
    self_.parent.message(rampLabels[2],false);
  }
}// ========== end ssortLNR() ===============
class parmsLNR implements ActionListener {
  public void actionPerformed(ActionEvent e) {
    parent.showParmFrame(); // JQCentral
  }
}// ========== end parmsLNR() ===============
class memLNR implements ActionListener {
  int id_;
  boolean saveP_;
  memLNR(int id, boolean saveP) {
    id_ = id;
    saveP_ = saveP;
  }
  public void actionPerformed(ActionEvent e) {
    if (saveP_) {
      // Saving is done by the parent from the given memory id.
      parent.sendColorMapToMemory(id_); // to JQCentral
      parent.message("Color map saved to memory space "+id_, false);
    }
    else {
      // Restores all 256 entries, each as a fresh Color copy, at absolute indices; only the last
      // update asks the parent for a full refresh.
      for (int i = 0; i < 256; i++) {
        Color color = savedColors_[id_][i];
        color = new Color(color.getRed(), color.getGreen(), color.getBlue());
        mapBox.setColorAt(i, color);
        parent.setIndexAndColor(i, color, i == 255);
      }
      parent.message("Saved color map "+id_+" retrieved.", false);
    }
  }
}// ========== end memLNR() ===============
class msgLNR implements ActionListener {
  public void actionPerformed(ActionEvent e) {
    parent.message("", true);
  }
}// ========== end msgLNR() ===============
}// ========== end class ColorMapEditor() ===============

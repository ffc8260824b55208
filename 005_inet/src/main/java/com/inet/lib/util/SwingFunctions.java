package com.inet.lib.util;

import com.inet.lib.core.LibBase;
import com.inet.lib.core.OS;
import com.inet.lib.log.LogMessage;
import com.inet.lib.swing.InetLookAndFeel;
import com.inet.lib.swing.api.InputConstraint;
import com.inet.lib.swing.layout.NonStretchingGridLayout;
import com.inet.lib.swing.widgets.DoubleInputField;
import com.inet.lib.swing.widgets.IntegerInputField;
import com.inet.lib.swing.widgets.ValidatingInputField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Spring;
import javax.swing.SpringLayout;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleContext;

/**
 * Diese Klasse stellt einige statische Hilfsfunktionen bereit, welche beim Einsatz
 * von Swing insbesondere für Dialogboxen außerodentliche nützlich sind.
 *
 */
public class SwingFunctions {

  private static final AbstractButton[] BUTTONS2 = new AbstractButton[2];

  private static final AbstractButton[] BUTTONS3 = new AbstractButton[3];

  private static final AbstractButton[] BUTTONS4 = new AbstractButton[4];

  private static final JComponent[] COMPONENTS2 = new JComponent[2];

  private static final JComponent[] COMPONENTS3 = new JComponent[3];

  private static final Vector tempattributesets = new Vector();

  private static final Vector usedattributesets = new Vector();

  private static final int ICOP_LOWER        = 0;

  private static final int ICOP_LOWEREQUAL   = 1;

  private static final int ICOP_EQUAL        = 2;

  private static final int ICOP_GREATER      = 3;

  private static final int ICOP_GREATEREQUAL = 4;

  /**
   * Beschreibt eine Rand an der Oberkante
   */
  public static final int BORDER_TOP = 0;

  /**
   * Beschreibt eine Rand an der Unterkante
   */
  public static final int BORDER_BOTTOM = 1;

  /**
   * Beschreibt eine Rand an der linken Kante
   */
  public static final int BORDER_LEFT = 2;

  /**
   * Beschreibt eine Rand an der rechten Kante
   */
  public static final int BORDER_RIGHT = 3;

  /**
   * Die Konstante gibt an, dass der Buttonrand wie fuer Windows ggf. angepasst werden muss
   */
  public static final int BS_WINDOWS = 0;

  /**
   * Die Konstante gibt an, dass der Buttonrand wie fuer Linux ggf. angepasst werden muss
   */
  public static final int BS_LINUX = 1;

  /**
   * Die Konstante gibt an, dass der Buttonrand wie fuer Mac ggf. angepasst werden muss
   */
  public static final int BS_MACOS = 2;

  /**
   * Instanzierung verbieten.
   */
  private SwingFunctions() {
  }

  /**
   * Diese Methode ermittelt die Bounds des uebergebenen Containers, die sich aus
   * der Zusammensetzung der beinhalteten Komponenten ergeben.
   *
   * @param container Container, dessen Komponenten ueberprueft werden sollen.
   * @return Bounds der beinhalteten Komponenten.
   */
  public static final Rectangle calculateSpan(Container container) {
    // Starting with the container size as the minimum and 0 as the maximum means an empty
    // container gives a rectangle at (width, height) with negative width and height. A child
    // placed beyond the container can still lower x1 and y1.
    int x1 = container.getWidth();
    int y1 = container.getHeight();
    int x2 = 0;
    int y2 = 0;
    for (int i = 0; i < container.getComponentCount(); i++) {
      Component child = container.getComponent(i);
      Rectangle bounds = child.getBounds();
      x1 = Math.min(x1, bounds.x);
      y1 = Math.min(y1, bounds.y);
      x2 = Math.max(x2, bounds.x+bounds.width);
      y2 = Math.max(y2, bounds.y+bounds.height);
    }
    return new Rectangle(x1, y1, x2-x1, y2-y1);
  }

  /**
   * Diese Methode sortiert die uebergebenen Buttons der Reihenfolge nach Ok, Abbrechen,
   * Uebernehmen und Hilfe. Auf dem Mac oder wenn die LookAndFeel "OptionPane.isYesLast"
   * setzt, wird die Reihenfolge umgekehrt.
   * Um einen Button als einen der obigen zu erkennen, muss die Methode JButton.setName
   * mit "inet.lib.ok", "inet.lib.cancel", "inet.lib.apply" bzw. "inet.lib.help"
   * aufgerufen werden.
   *
   * @param buttdons zu sortierende Buttons.
   */
  public static final void sortButtons(JButton... buttdons) {
    // Sorts the passed array in place; callers see the new order in their own array.
    Arrays.sort(buttdons, new LocalButtonComparator());
  }

  /**
   * Diese Funktion erzeugt eine Border fuer einen RolloverButton.
   *
   * @return Border
   */
  public static final Border createRolloverBorder() {
    UIDefaults uidefaults = UIManager.getLookAndFeelDefaults();
    Border result = new CompoundBorder(new BasicBorders.RolloverButtonBorder(uidefaults.getColor("controlShadow"),
                                                                             uidefaults.getColor("controlDkShadow"),
                                                                             uidefaults.getColor("controlHighlight"),
                                                                             uidefaults.getColor("controlLtHighlight")),
                                       new EmptyBorder(1, 1, 1, 1));
    return result;
  }

  /**
   * Diese Funktion erzeugt eine leere Border mit Rand.
   *
   * @return EmptyBorder
   */
  public static final Border createEmptyBorder() {
    return BorderFactory.createEmptyBorder(10, 10, 10, 10);
  }

  /**
   * Diese Methode erzeugt eine schmale Border für einen Rand des angegebenen Typs.
   * Sie entspricht createSideBorder(type, null).
   *
   * @param type Typ der Border. Gueltig sind: BORDER_TOP, BORDER_BOTTOM,
   * BORDER_LEFT und BORDER_RIGHT.
   * @return Border.
   */
  public static final Border createSideBorder(int type) {
    return createSideBorder(type, null);
  }

  /**
   * Diese Methode erzeugt eine schmale Border für einen Rand des angegebenen Typs.
   *
   * @param type Typ der Border. Gueltig sind: BORDER_TOP, BORDER_BOTTOM,
   * BORDER_LEFT und BORDER_RIGHT.
   * @param optional Rand, der zusätzlich der ertstellten Border hinzugefuegt wird.
   * Wird null gesetzt, so ergibt sich keine leere Border.
   * @return Border.
   */
  public static Border createSideBorder(int type, Insets optional) {
    int top = type==BORDER_TOP ? 1 : 0;
    int bottom = type==BORDER_BOTTOM ? 1 : 0;
    int left = type==BORDER_LEFT ? 1 : 0;
    int right = type==BORDER_RIGHT ? 1 : 0;
    Color dark = InetLookAndFeel.ILNF_DEFAULTBACKGROUND.darker();
    Color bright = InetLookAndFeel.ILNF_DEFAULTBACKGROUND.brighter();
    Border indeep = null;
    Border inhigh = null;
    // Top and left edges put the darker line outside; bottom and right edges swap the colors so
    // the line looks engraved from both sides. A type outside the four constants gives four 0
    // widths, which produces an empty border.
    if (type==BORDER_TOP || type==BORDER_LEFT) {
      indeep = BorderFactory.createMatteBorder(top, left, bottom, right, dark);
      inhigh = BorderFactory.createMatteBorder(top, left, bottom, right, bright);
    }
    else {
      indeep = BorderFactory.createMatteBorder(top, left, bottom, right, bright);
      inhigh = BorderFactory.createMatteBorder(top, left, bottom, right, dark);
    }
    Border result = BorderFactory.createCompoundBorder(indeep, inhigh);
    if (optional!=null) {
      result = BorderFactory.createCompoundBorder(result,
                                                  BorderFactory.createEmptyBorder(optional.top,
                                                                                  optional.left,
                                                                                  optional.bottom,
                                                                                  optional.right));
    }
    return result;
  }

  /**
   * Diese Funktion erzeugt ein Border-Layout.
   *
   * @return BorderLayout
   */
  public static final BorderLayout createBorderLayout() {
    return new BorderLayout(10, 10);
  }

  /**
   * Diese Funktion erzeugt ein Grid-Layout.
   *
   * @param rows Anzahl Zeilen
   * @param columns Anzahl Spalten
   * @return GridLayout
   */
  public static final GridLayout createGridLayout(int rows, int columns) {
    return new GridLayout(rows, columns, 10, 10);
  }

  /**
   * Diese Funktion erzeugt eine Button-Gruppe mit den uebergebenen Elementen.
   *
   * @param b1 erster Button
   * @param b2 zweiter Button
   */
  public static final void mutex(AbstractButton b1, AbstractButton b2) {
    // The shared static arrays make these overloads non-reentrant; they must only be called from
    // one thread, normally the event dispatch thread. The slots are cleared afterwards so the
    // class holds no references to the buttons.
    BUTTONS2[0] = b1;
    BUTTONS2[1] = b2;
    mutex(BUTTONS2);
    BUTTONS2[0] = null;
    BUTTONS2[1] = null;
  }

  /**
   * Diese Funktion erzeugt eine Button-Gruppe mit den uebergebenen Elementen.
   *
   * @param b1 erster Button
   * @param b2 zweiter Button
   * @param b3 dritter Button
   */
  public static final void mutex(AbstractButton b1, AbstractButton b2, AbstractButton b3) {
    BUTTONS3[0] = b1;
    BUTTONS3[1] = b2;
    BUTTONS3[2] = b3;
    mutex(BUTTONS3);
    BUTTONS3[0] = null;
    BUTTONS3[1] = null;
    BUTTONS3[2] = null;
  }

  /**
   * Diese Funktion erzeugt eine Button-Gruppe mit den uebergebenen Elementen.
   *
   * @param b1 erster Button
   * @param b2 zweiter Button
   * @param b3 dritter Button
   * @param b4 vierter Button
   */
  public static final void mutex(AbstractButton b1, AbstractButton b2, AbstractButton b3, AbstractButton b4) {
    BUTTONS4[0] = b1;
    BUTTONS4[1] = b2;
    BUTTONS4[2] = b3;
    BUTTONS4[3] = b4;
    mutex(BUTTONS4);
    BUTTONS4[0] = null;
    BUTTONS4[1] = null;
    BUTTONS4[2] = null;
    BUTTONS4[3] = null;
  }

  /**
   * Diese Funktion erzeugt eine Button-Gruppe mit den uebergebenen Elementen.
   *
   * @param bl Buttons
   */
  public static final void mutex(AbstractButton[] bl) {
    // A new group is created on every call; a button added to it leaves any earlier group it
    // belonged to.
    ButtonGroup bg = new ButtonGroup();
    for (int i = 0; i<bl.length; i++) {
      bg.add(bl[i]);
    }
  }

  /**
   * Diese Methode stellt die Maximum-Größe, die Minmum-Größe und die Preferred-Größe
   * einer Komponente auf die uebergebenen Werte ein.
   *
   * @param comp zu verändernde Komponente.
   * @param w neue Breite der Komponente.
   * @param h neue Hoehe der Komponente.
   */
  public static final void setFixedSize(JComponent comp, int w, int h) {
    comp.setMaximumSize(new Dimension(w, h));
    comp.setMinimumSize(new Dimension(w, h));
    comp.setPreferredSize(new Dimension(w, h));
  }

  /**
   * Diese Methode stellt die Minimum-Größe und die Preferred-Größe
   * einer Komponente auf die uebergebenen Werte ein.
   *
   * @param comp zu verändernde Komponente.
   * @param w neue Breite der Komponente.
   * @param h neue Hoehe der Komponente.
   */
  public static final void setMinimumSize(JComponent comp, int w, int h) {
    comp.setMinimumSize(new Dimension(w, h));
    comp.setPreferredSize(new Dimension(w, h));
  }

  /**
   * Diese Methode erzeugt ein Layout einer uebergebenen Umgebung nach einem
   * kompakten rasterfoermigen Schema. Dazu setzt sie ein SpringLayout auf den
   * uebergebenen Container, sofern dieser noch keines besitzt. Existiert bereits
   * ein SpringLayout, so wird dieses benutzt.
   *
   * @param parent Container, dessen Kinder nun verbunden werden sollen.
   * @param rows Anzahl Zeilen.
   * @param cols Anzahl Spalten.
   * @param xPad Horizontaler Abstand zwischen den Spalten.
   * @param yPad Vertikaler Abstand zwischen den Zeilen.
   */
  public static final void makeCompactGrid(Container parent,
                                           int rows, int cols,
                                           int xPad, int yPad) {
    makeCompactGrid(parent, rows, cols, xPad, yPad, false);
  }

  /**
   * Diese Methode erzeugt ein Layout einer uebergebenen Umgebung nach einem
   * kompakten rasterfoermigen Schema mit den Abstaenden von jeweils 10.
   *
   * @param parent Container, dessen Kinder nun verbunden werden sollen.
   * @param rows Anzahl Zeilen.
   * @param cols Anzahl Spalten.
   */
  public static final void makeCompactGrid(Container parent,
                                           int rows, int cols) {
    makeCompactGrid(parent, rows, cols, 10, 10, false);
  }

  /**
   * Diese Methode erzeugt ein Layout einer uebergebenen Umgebung nach einem
   * kompakten rasterfoermigen Schema mit den Abstaenden von jeweils 10.
   *
   * @param parent Container, dessen Kinder nun verbunden werden sollen.
   * @param rows Anzahl Zeilen.
   * @param cols Anzahl Spalten.
   * @param limit If true, implieeren die Max-Maengen der Komponenten eine feste Begrenzung.
   */
  public static final void makeCompactGrid(Container parent,
                                           int rows, int cols,
                                           boolean limit) {
    makeCompactGrid(parent, rows, cols, 10, 10, limit);
  }

  /**
   * Diese Methode erzeugt ein Layout einer uebergebenen Umgebung nach einem
   * kompakten rasterfoermigen Schema. Dazu setzt sie ein SpringLayout auf den
   * uebergebenen Container, sofern dieser noch keines besitzt. Existiert bereits
   * ein SpringLayout, so wird dieses benutzt.
   *
   * @param parent Container, dessen Kinder nun verbunden werden sollen.
   * @param rows Anzahl Zeilen.
   * @param cols Anzahl Spalten.
   * @param xPad Horizontaler Abstand zwischen den Spalten.
   * @param yPad Vertikaler Abstand zwischen den Zeilen.
   * @param limit If true, implieeren die Max-Maengen der Komponenten eine feste Begrenzung.
   */
  public static final void makeCompactGrid(Container parent,
                                           int rows, int cols,
                                           int xPad, int yPad,
                                           boolean limit) {
    //  Allgemeine Voraussetzungen vorbereiten
    Spring xPadSpring = Spring.constant(xPad);
    Spring yPadSpring = Spring.constant(yPad);
    //  Anwenden eines SpringLayout
    SpringLayout layout = null;
    try {
      //  Vorhandenes Springlayout wiederverwenden
      layout = (SpringLayout)parent.getLayout();
      if (layout==null) {
        //  Eigenes Springlayout setzen
        layout = new SpringLayout();
        parent.setLayout(layout);
      }
    } catch (ClassCastException ex) {
      //  Eigenes Springlayout setzen
      layout = new SpringLayout();
      parent.setLayout(layout);
    }
    //  Nun ggf. Maximalgroessen anpassen
    if (limit) {
      int i = 0;
      for (i = 0; i<parent.getComponentCount(); i++) {
        // Every child must be a JComponent, otherwise this cast throws ClassCastException.
        limit((JComponent) parent.getComponent(i));
      }
    }
    //  Spaltenreihenfolge
    Spring x = Spring.constant(0);
    for (int c = 0; c<cols; c++) {
      Spring width = Spring.constant(0);
      for (int r = 0; r<rows; r++) {
        // The column width is the largest width spring among the column's cells, so all cells in a
        // column get the same width.
        width = Spring.max(width, getConstraintsForCell(r, c, parent, cols).getWidth());
      }
      for (int r = 0; r<rows; r++) {
        // Cells are addressed in row-major order, index row*cols+col, so the parent needs at least
        // rows*cols children or getComponent throws.
        SpringLayout.Constraints constraints = getConstraintsForCell(r, c, parent, cols);
        constraints.setX(x);
        constraints.setWidth(width);
      }
      // Each column starts after the previous width plus xPad. With widths 50 and 80 and xPad 10,
      // columns start at 0 and 60 and x ends at 150.
      x = Spring.sum(x, Spring.sum(width, xPadSpring));
    }
    //  Zeilenreihenfolge
    Spring y = Spring.constant(0);
    for (int r = 0; r<rows; r++) {
      Spring height = Spring.constant(0);
      for (int c = 0; c<cols; c++) {
        height = Spring.max(height, getConstraintsForCell(r, c, parent, cols).getHeight());
      }
      for (int c = 0; c<cols; c++) {
        SpringLayout.Constraints constraints = getConstraintsForCell(r, c, parent, cols);
        constraints.setY(y);
        constraints.setHeight(height);
      }
      y = Spring.sum(y, Spring.sum(height, yPadSpring));
    }
    // Anpassen von 'Bottom' und 'Right'
    y = Spring.sum(y, Spring.minus(yPadSpring));
    x = Spring.sum(x, Spring.minus(xPadSpring));
    //  Rand des Grids feststellen
    SpringLayout.Constraints constraints = layout.getConstraints(parent);
    // Fixing SOUTH and EAST of the parent itself lets the container's preferred size follow the
    // grid.
    constraints.setConstraint(SpringLayout.SOUTH, y);
    constraints.setConstraint(SpringLayout.EAST, x);
  }

  /**
   * Returns a width flag and a height flag for whether the component got a fixed size in that
   * direction. Labels and buttons are fixed in both directions, combo boxes and text fields only
   * in height. A panel is fixed in a direction only if all its children are. Other components are
   * left as they are and report false, false.
   */
  private static boolean[] limit(JComponent comp) {
    boolean[] result = { false, false };
    if (comp instanceof JLabel || comp instanceof JButton) {
      limitBoth(comp);
      result[0] = true;
      result[1] = true;
    }
    else if (comp instanceof JComboBox || comp instanceof JTextField) {
      limitHeight(comp);
      result[1] = true;
    }
    else if (comp instanceof JPanel) {
      result[0] = true;
      result[1] = true;
      for (int i=0; i<comp.getComponentCount(); i++) {
        // The recursion also casts the panel's children to JComponent.
        boolean[] complimit = limit ((JComponent)comp.getComponent(i));
        result[0] = result[0] && complimit[0];
        result[1] = result[1] && complimit[1];
      }
      if (result[0] && result[1]) {
        limitBoth(comp);
      }
      else if (result[1]) {
        limitHeight(comp);
      }
      else if (result[0]) {
        limitWidth(comp);
      }
    }
    return result;
  }

  private static void limitHeight(JComponent comp) {
    Dimension min = comp.getMinimumSize();
    Dimension pref = comp.getPreferredSize();
    Dimension max = comp.getMaximumSize();
    // Preferred and maximum height are pinned to the minimum, so a layout can no longer stretch
    // the component vertically.
    pref.height = min.height;
    max.height = min.height;
    comp.setPreferredSize(pref);
    comp.setMaximumSize(max);
  }

  private static void limitWidth(JComponent comp) {
    Dimension min = comp.getMinimumSize();
    Dimension pref = comp.getPreferredSize();
    Dimension max = comp.getMaximumSize();
    pref.width = min.width;
    max.width = min.width;
    comp.setPreferredSize(pref);
    comp.setMaximumSize(max);
  }

  private static void limitBoth(JComponent comp) {
    Dimension min = comp.getMinimumSize();
    Dimension pref = comp.getPreferredSize();
    Dimension max = comp.getMaximumSize();
    pref.width = min.width;
    pref.height = min.height;
    max.width = min.width;
    max.height = min.height;
    comp.setPreferredSize(pref);
    comp.setMaximumSize(max);
  }

  /**
   * Liefert die Constraints der Komponente in der angegebenen Zelle des Rasters.
   */
  private static SpringLayout.Constraints getConstraintsForCell(int row, int col,
                                                                Container parent,
                                                                int cols) {
    SpringLayout layout = (SpringLayout)parent.getLayout();
    Component c = parent.getComponent(row*cols+col);
    return layout.getConstraints(c);
  }

  /**
   * Diese Methode stellt die Komponente so ein, dass sie die uebergebene Hoehe hat,
   * ohne jedoch in der Hoehe weniger oder mehr als diese aufzunehmen.
   *
   * @param comp zu veraendernde Komponente.
   * @param height Zu setzende Hoehe.
   */
  public static final void setMaximumHeight(JComponent comp, int height) {
    Dimension pref = comp.getPreferredSize();
    Dimension max = comp.getMaximumSize();
    pref.height = height;
    max.height = height;
    comp.setPreferredSize(pref);
    comp.setMaximumSize(max);
  }

  /**
   * Diese Methode ermittelt die optimale Position des uebergebenen Fensters,
   * um dieses auf der aktuellen Bildschirmgroesse zu zentrieren.
   *
   * @param w Zu zentrierendes Fenster.
   */
  public static final void centerWindow(Window w) {
    Dimension framesize = w.getSize();
    Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
    // A window larger than the screen gets a negative origin and sticks out on the left and top by
    // half the excess.
    w.setBounds((screensize.width - framesize.width) / 2,
                (screensize.height - framesize.height) / 2,
                framesize.width,
                framesize.height);
  }

  /**
   * Diese Methode ermittelt die optimale Position des uebergebenen Fensters,
   * um dieses auf dem uebergebenen Fenster zu zentrieren.
   *
   * @param win Zu zentrierendes Fenster.
   * @param owner Referenz-Fenster.
   */
  public static final void centerWindow(Window win, Window owner) {
    if (owner==null) {
      centerWindow(win);
      return;
    }
    Dimension winsize = win.getSize();
    Dimension ownersize = owner.getSize();
    int width = ownersize.width-winsize.width;
    int height = ownersize.height-winsize.height;
    Point framepos = owner.getLocation();
    // Centers on the owner's location in its parent's coordinates. For a 400x300 owner at (100,50)
    // and a 200x100 window, the window goes to (200,150).
    win.setBounds(framepos.x+(width/2), framepos.y+(height/2), winsize.width, winsize.height);
  }

  /**
   * Diese Methode ermittelt eine Distanz zwischen den uebergebenen Farben.
   *
   * @param c1 Farbe 1
   * @param c2 Farbe 2
   * @return Distanz
   */
  public static final int distance(Color c1, Color c2) {
    int dr = c1.getRed()-c2.getRed();
    int db = c1.getBlue()-c2.getBlue();
    int dg = c1.getGreen()-c2.getGreen();
    int da = c1.getAlpha()-c2.getAlpha();
    // Euclidean distance over the four channels, truncated to int. The maximum is sqrt(4*255^2) =
    // 510.
    return (int)Math.sqrt(dr*dr+db*db+dg*dg+da*da);
  }

  /**
   * Diese Methode kodiert ein Attribut in einem Byte-Array.
   *
   * @param set Zu kodierendes Attribut.
   * @return Byte-Array, welches das Attribut enthaelt.
   * @throws IOException wenn das Attribut nicht in das Byte-Array geschrieben werden konnte.
   */
  public static final byte[] encodeAttributeSet(AttributeSet set) throws IOException {
    ByteArrayOutputStream byteout = new ByteArrayOutputStream();
    ObjectOutputStream objectout = new ObjectOutputStream(byteout);
    StyleContext.writeAttributeSet(objectout, set);
    return byteout.toByteArray();
  }

  /**
   * Diese Methode dekodiert ein Attribut aus einem Byte-Array.
   *
   * @param set Byte-Array, welches das Attribut enthaelt.
   * @return dekodiertes Attribut.
   * @throws IOException wenn das Attribut nicht aus dem Byte-Array gelesen werden konnte.
   */
  public static final AttributeSet decodeAttributeSet(byte[] set) throws IOException {
    return decodeAttributeSet(set, null);
  }

  /**
   * Diese Methode dekodiert ein Attribut aus einem Byte-Array.
   *
   * @param set Byte-Array, welches das Attribut enthaelt.
   * @param receiver Set, das die Attribute erhält, oder null, um ein neues zu erstellen.
   * @return dekodiertes Attribut.
   * @throws IOException wenn das Attribut nicht aus dem Byte-Array gelesen werden konnte.
   */
  public static final AttributeSet decodeAttributeSet(byte[] set, MutableAttributeSet receiver) throws IOException {
    ByteArrayInputStream bytein = new ByteArrayInputStream(set);
    // An empty or truncated array fails here with an IOException, before the receiver is created.
    ObjectInputStream objectin = new ObjectInputStream(bytein);
    if (receiver==null) {
      receiver = new SimpleAttributeSet();
    }
    try {
      StyleContext.readAttributeSet(objectin, receiver);
    } catch (ClassNotFoundException ex) {
      // Only the message is passed on, so the cause is not kept on the new IOException.
      throw new IOException(ex.getMessage());
    }
    return receiver;
  }

  /**
   * Diese Funktion erzeugt ein temporäres Attribut. Im Gegensatz zum normalen setzen
   * eines Attributes wird hier die noetige Zeit für das Erzeugen von Objekten auf ein
   * Minimum reduziert. Bitte achten Sie darauf, dass das temporaere Attribut in jedem
   * Fall durch die Methode freeTemporarySet wieder freigegeben wird.
   *
   * @return temporaeres Attribute.
   */
  public static final SimpleAttributeSet newTemporarySet() {
    SimpleAttributeSet result = null;
    if (tempattributesets.isEmpty()) {
      result = new SimpleAttributeSet();
    }
    else {
      // Reuses a pooled set; freeTemporarySet has already emptied it, so it starts without
      // attributes.
      result = (SimpleAttributeSet)tempattributesets.remove(0);
    }
    usedattributesets.add(result);
    return result;
  }

  /**
   * Diese Funktion gibt ein temporaeres Attribute wieder frei.
   *
   * @param set temporaeres Attribut.
   */
  public static final void freeTemporarySet(SimpleAttributeSet set) {
    // The set is emptied before it goes back to the pool, so the next user gets no leftover
    // attributes. Freeing the same set twice puts it in the pool twice, and two callers could then
    // get one shared set.
    set.removeAttributes(set.getAttributeNames());
    usedattributesets.remove(set);
    tempattributesets.add(set);
  }

  /**
   * Diese Funktion generiert zu den Uebergabewerten ein Paar Textfelder zum
   * Eingeben von ganzen Zahlen in einem Intervall, wobei das obere Intervall
   * garantiert groesser (!) sein wird als das untere.
   *
   * @param min kleinster Wert für untere Grenze
   * @param max groesster Wert für obere Grenze
   * @param currentmin aktueller kleinster Wert
   * @param currentmax aktueller groesster Wert
   * @return Textfelder für die untere und obere Grenze
   */
  public static final IntegerInputField[] createMinMaxInput(int min, int max, int currentmin, int currentmax) {
    return createMinMaxInput(min, max, currentmin, currentmax, false);
  }

  /**
   * Diese Funktion generiert zu den Uebergabewerten ein Paar Textfelder zum
   * Eingeben von ganzen Zahlen in einem Intervall, wobei das obere Intervall
   * garantiert groesser (!) sein wird als das untere.
   *
   * @param min kleinster Wert für untere Grenze
   * @param max groesster Wert für obere Grenze
   * @param currentmin aktueller kleinster Wert
   * @param currentmax aktueller groesster Wert
   * @param equal <b>true</b> gibt dabei an, dass auch das untere und obere Limit
   * gleich sein dürfen.
   * @return Textfelder für die untere und obere Grenze
   */
  public static final IntegerInputField[] createMinMaxInput(int min, int max, int currentmin, int currentmax, boolean equal) {
    IntegerInputField[] result = {
        new IntegerInputField(currentmin, true, min, max),
        new IntegerInputField(currentmax, true, min, max)
    };
    // The two fields are cross-linked: the lower field compares itself against the upper one and
    // the upper against the lower. Swapping the operators would invert the interval rule.
    result[0].setConstraint(new ComparisonConstraint(result[1], equal ? ICOP_LOWEREQUAL : ICOP_LOWER));
    // With equal false, currentmin 5 and currentmax 5 fail both checks; with equal true both pass.
    result[1].setConstraint(new ComparisonConstraint(result[0], equal ? ICOP_GREATEREQUAL : ICOP_GREATER));
    return result;
  }

  /**
   * Diese Funktion generiert zu den Uebergabewerten ein Paar Textfelder zum
   * Eingeben von Zahlen in einem Intervall, wobei das obere Intervall
   * garantiert groesser (!) sein wird als das untere.
   *
   * @param min kleinster Wert für untere Grenze
   * @param max groesster Wert für obere Grenze
   * @param currentmin aktueller kleinster Wert
   * @param currentmax aktueller groesster Wert
   * @return Textfelder für die untere und obere Grenze
   */
  public static final DoubleInputField[] createMinMaxInput(double min, double max, double currentmin, double currentmax) {
    return createMinMaxInput(min, max, currentmin, currentmax, false);
  }

  /**
   * Diese Funktion generiert zu den Uebergabewerten ein Paar Textfelder zum
   * Eingeben von Zahlen in einem Intervall, wobei das obere Intervall
   * garantiert groesser (!) sein wird als das untere.
   *
   * @param min kleinster Wert für untere Grenze
   * @param max groesster Wert für obere Grenze
   * @param currentmin aktueller kleinster Wert
   * @param currentmax aktueller groesster Wert
   * @param equal <b>true</b> gibt dabei an, dass auch das untere und obere Limit
   * gleich sein dürfen.
   * @return Textfelder für die untere und obere Grenze
   */
  public static final DoubleInputField[] createMinMaxInput(double min, double max, double currentmin, double currentmax, boolean equal) {
    DoubleInputField[] result = {
        new DoubleInputField(currentmin, true, min, max),
        new DoubleInputField(currentmax, true, min, max)
    };
    result[0].setConstraint(new ComparisonConstraint(result[1], equal ? ICOP_LOWEREQUAL : ICOP_LOWER));
    result[1].setConstraint(new ComparisonConstraint(result[0], equal ? ICOP_GREATEREQUAL : ICOP_GREATER));
    return result;
  }

  /**
   * Diese Funktion erzeugt ein GridLayout auf den uebergebenen Komponenten.
   * Es handelt sich im Gegensatz zu makeCompactGrid um eine solide Lösung, welche
   * in einem GridLayout laeuft.
   *
   * @param components Komponenten
   * @return Container mit Grid-Layout
   */
  public static final JComponent createNonStretchableGrid(JComponent[] components) {
    return createNonStretchableGrid(components, null);
  }

  /**
   * Diese Funktion erzeugt ein GridLayout auf den uebergebenen Komponenten.
   * Es handelt sich im Gegensatz zu makeCompactGrid um eine solide Lösung, welche
   * in einem GridLayout laeuft.
   *
   * @param components Komponenten
   * @param alignment Ausrichtung der Elemente. null sollte in den meisten Faellen verwandt werden.
   * Zum Rechtsbuendigen ist dieses float[]{1} zu setzen.
   * @return Container mit Grid-Layout
   */
  public static final JComponent createNonStretchableGrid(JComponent[] components, float[] alignment) {
    if (alignment==null) {
      alignment = new float[] {0, 1};
    }
    // The row count is integer division, so surplus components beyond a full row make the grid
    // take extra rows according to the layout's own rules. Alignment cycles per column; the
    // default is left for the first column and right for the second.
    JPanel result = new JPanel(new NonStretchingGridLayout(components.length/alignment.length, alignment.length, 10,10));
    for (int i=0; i<components.length; i++) {
      components[i].setAlignmentX(alignment[i%alignment.length]);
      result.add(components[i]);
    }
    return result;
  }

  /**
   * Diese Funktion erzeugt einen Offset der uebergebenen Komponente von der
   * angegebenen Elternkomponente. Sind mehrere tiefer gelegene Container zwischen
   * den uebergebenen Komponenten, so werden auch deren Bounds mitgerechnet.
   * Sollte die uebergebene Elternkomponente keine wirkliche Vaterkomponente nach
   * dem Vaterkreuz sein, so wird der Offset von der letzten Komponente genommen,
   * die noch die Komponente selbst eingebettet hat.
   *
   * @param comp Komponente, deren Offset gesucht wird
   * @param parent zu referenzierende Umgebung
   * @return Punkt, wo sich comp relativ zu parent befindet
   */
  public static final Point calculateOffset(Component comp, Component parent) {
    Point result = new Point(comp.getLocation());
    // Adds the locations of all ancestors below parent. If parent is not an ancestor, the sum runs
    // up to the top-level component, whose own location, e.g. its screen position for a window, is
    // included too.
    while (comp.getParent()!=null && comp.getParent()!=parent) {
      comp = comp.getParent();
      Point location = comp.getLocation();
      result.x += location.x;
      result.y += location.y;
    }
    return result;
  }

  /**
   * Diese Funktion erzeugt eine kontratierte Farbe zu der uebergebenen.
   *
   * @param color uebergebene Farbe.
   * @param background dazugehoerende Hintergrund-Farbe.
   * @return kontrastierte Farbe.
   */
  public static final Color createContrastedColor(Color color, Color background) {
    // XOR per channel: equal colors give black. For example, red 200 and red 55 give 255, since
    // 11001000 ^ 00110111 = 11111111. Alpha is dropped, so the result is always opaque.
    int redxor = color.getRed() ^ background.getRed();
    int greenxor = color.getGreen() ^ background.getGreen();
    int bluexor = color.getBlue() ^ background.getBlue();
    return new Color(redxor, greenxor, bluexor);
  }

  /**
   * Diese Funktion erzeugt einen JPanel, der zwei zu waehlende JComponents horizontal
   * gleichbrittig aufnimmt.
   *
   * @param first Komponente eins.
   * @param second Komponente zwei.
   * @return JComponent mit kummulierten Eintraegen.
   */
  public static final JComponent createHorizontalEquallyGroup(JComponent first, JComponent second) {
    // The shared static array is reused but not cleared, so it keeps references to the last
    // components until the next call. Concurrent calls from other threads would mix their
    // components.
    COMPONENTS2[0] = first;
    COMPONENTS2[1] = second;
    return createHorizontalEquallyGroup(COMPONENTS2);
  }

  /**
   * Diese Funktion erzeugt einen JPanel, der drei zu waehlende JComponents horizontal
   * gleichbrittig aufnimmt.
   *
   * @param first Komponente eins.
   * @param second Komponente zwei.
   * @param third Komponente drei.
   * @return JComponent mit kummulierten Eintraegen.
   */
  public static final JComponent createHorizontalEquallyGroup(JComponent first, JComponent second, JComponent third) {
    COMPONENTS3[0] = first;
    COMPONENTS3[1] = second;
    COMPONENTS3[2] = third;
    return createHorizontalEquallyGroup(COMPONENTS3);
  }

  /**
   * Diese Funktion erzeugt einen JPanel, der die uebergebenen zu waehlenden JComponents
   * horizontal gleichbrittig aufnimmt.
   *
   * @param elements Komponenten
   * @return JComponent mit kummulierten Eintraegen.
   */
  public static final JComponent createHorizontalEquallyGroup(JComponent[] elements) {
    // Both sizes come from elements.length; an empty array gives a GridLayout with 0 columns and 1
    // row, which GridLayout accepts because rows is nonzero.
    JPanel result = new JPanel(createGridLayout(1, elements.length));
    for (int i=0; i<elements.length; i++) {
      result.add(elements[i]);
    }
    return result;
  }

  /**
   * Diese Funktion erzeugt einen JPanel, der zwei zu waehlende JComponents vertikal
   * gleichbrittig aufnimmt.
   *
   * @param first Komponente eins.
   * @param second Komponente zwei.
   * @return JComponent mit kummulierten Eintraegen.
   */
  public static final JComponent createVerticalEquallyGroup(JComponent first, JComponent second) {
    COMPONENTS2[0] = first;
    COMPONENTS2[1] = second;
    return createVerticalEquallyGroup(COMPONENTS2);
  }

  /**
   * Diese Funktion erzeugt einen JPanel, der drei zu waehlende JComponents vertikal
   * gleichbrittig aufnimmt.
   *
   * @param first Komponente eins.
   * @param second Komponente zwei.
   * @param third Komponente drei.
   * @return JComponent mit kummulierten Eintraegen.
   */
  public static final JComponent createVerticalEquallyGroup(JComponent first, JComponent second, JComponent third) {
    COMPONENTS3[0] = first;
    COMPONENTS3[1] = second;
    COMPONENTS3[2] = third;
    return createVerticalEquallyGroup(COMPONENTS3);
  }

  /**
   * Diese Funktion erzeugt einen JPanel, der die uebergebenen zu waehlenden JComponents
   * vertikal gleichbrittig aufnimmt.
   *
   * @param elements Komponenten
   * @return JComponent mit kummulierten Eintraegen.
   */
  public static final JComponent createVerticalEquallyGroup(JComponent[] elements) {
    JPanel result = new JPanel(createGridLayout(elements.length, 1));
    for (int i=0; i<elements.length; i++) {
      result.add(elements[i]);
    }
    return result;
  }

  /**
   * Diese Methode erzeugt einen Button mit dem uebergebenen Icon und setzt die Groesse
   * Breite auf Breite+2*dx und Hoehe auf Hoehe+2*dy.
   *
   * @param icon Uebergebenes Icon.
   * @param dx Horizontaler Rand, um den das Icon vergroessert werden soll.
   * @param dy Vertikaler Rand, um den das Icon vergroessert werden soll.
   * @return Button.
   */
  public static final JButton createIconButton(Icon icon, int dx, int dy) {
    JButton result = new JButton(icon);
    // The size is set as both minimum and preferred; the maximum is left alone. A 16x16 icon with
    // dx 4 and dy 2 gives 24x20.
    setMinimumSize(result, icon.getIconWidth()+2*dx, icon.getIconHeight()+2*dy);
    return result;
  }

  /**
   * Dieser Komparator sorgt für die Sortierung der Buttons.
   */
  private static class LocalButtonComparator implements Comparator<JButton> {

    private int okRank,cancelRank,applyRank,helpRank;


    public LocalButtonComparator() {
      // The order is read once when the comparator is built, so a look-and-feel change only takes
      // effect on the next sortButtons call.
      boolean yesLast = OS.isMac() || UIManager.getBoolean("OptionPane.isYesLast");
      if (yesLast) {
        // Reversed ranks put OK last: help 1, apply 2, cancel 3, ok 4.
        okRank = 4;
        cancelRank = 3;
        applyRank = 2;
        helpRank = 1;
      }
      else {
        okRank = 1;
        cancelRank = 2;
        applyRank = 3;
        helpRank = 4;
      }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int compare(JButton object1, JButton object2) {

      String name1 = object1.getName();
      String name2 = object2.getName();

      int value1 = getValue(name1);
      int value2 = getValue(name2);
      if (value1!=-1 && value2!=-1) {
        // Returns 0 whenever either button is unnamed or unknown, so such buttons never move
        // relative to the others. Because this ordering is not transitive, the result for mixed
        // lists depends on where the unknown buttons sit.
        return value1-value2;
      }
      else {
        return 0;
      }
    }

    private int getValue(String name) {
      if ("inet.lib.ok".equals(name)) {
        return okRank;
      }
      else if ("inet.lib.cancel".equals(name)) {
        return cancelRank;
      }
      else if ("inet.lib.apply".equals(name)) {
        return applyRank;
      }
      else if ("inet.lib.help".equals(name)) {
        return helpRank;
      }
      else {
        return -1;
      }
    }

  }
  
  /**
   * Dieser Constraint ermoeglicht das Vergleichen veraenderlicher Zahlenwerte.
   */
  private static class ComparisonConstraint implements InputConstraint {
    
    private ValidatingInputField current;
    
    private int operation;

    /**
     * Erzeugt einen Vergleichsknoten.
     */
    public ComparisonConstraint(ValidatingInputField current, int operation) {
      this.current = current;
      this.operation = operation;
    }

    /**
     * Any field that is not an IntegerInputField is cast to DoubleInputField, so only these two
     * field types may be paired here.
     */
    private double getValue (ValidatingInputField field) {
      if (field instanceof IntegerInputField) {
        return ((IntegerInputField)field).getValue();
      }
      else {
        return ((DoubleInputField)field).getValue();
      }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public LogMessage confirmInput(ValidatingInputField input) {
      double val1 = getValue(input);
      double val2 = getValue(current);
      String key = null;
      // NaN is checked first because every ordered comparison with NaN is false, so an unparsable
      // field would otherwise be reported as a failed ordering instead of a format problem.
      if (Double.isNaN(val1) || Double.isNaN(val2)) {
        key = "inet.lib.invalidformat";
      }
      else {
        switch (operation) {
          case ICOP_LOWER:
            if (val1<val2) {
              return null;
            }
            else {
              key = "inet.lib.notlower";
              break;
            }
          case ICOP_LOWEREQUAL:
            if (val1<=val2) {
              return null;
            }
            else {
              key = "inet.lib.notlowerequal";
              break;
            }
          case ICOP_EQUAL:
            if (val1==val2) {
              return null;
            }
            else {
              key = "inet.lib.notequal";
              break;
            }
          case ICOP_GREATER:
            if (val1>val2) {
              return null;
            }
            else {
              key = "inet.lib.notgreater";
              break;
            }
          case ICOP_GREATEREQUAL:
            if (val1>=val2) {
              return null;
            }
            else {
              key = "inet.lib.notgreaterequal";
              break;
            }
        }
      }
      // Reached for a failed comparison, or when operation matches no case, in which case key
      // stays null. The message gets both values, val1 being the edited field and val2 the partner
      // field.
      return new LogMessage(2, LibBase.getInstance().msg(key, new Double(val1), new Double(val2)));
    }
    
  }
}

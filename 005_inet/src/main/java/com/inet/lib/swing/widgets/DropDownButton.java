/*
 * A split button built from two parts: a main button, which takes the panel's centre, and an arrow
 * button on its east side that opens a popup menu listing every action. setActions copies the
 * actions, fills the menu, sizes the main button to fit the largest action and makes one action
 * current on it. One shared LocalBehaviour listens to both buttons and to every menu item.
 * Choosing an item makes its action the current one. When propagation is on, presses of the main
 * button and item selections are passed on to this panel's own listeners with the panel as source.
 */
package com.inet.lib.swing.widgets;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicBorders;

/** This class implements an drop down button (split button) that
 * is split into two fields.  The left field performs the default
 * action and the right field (the arrow component) pops up a menu
 * which contains all other actions.  The menu component is the
 * <code>JPopupMenu</code>.
 *
 */

public class DropDownButton extends JPanel
{

  /** If the action contains this key and this key is associated
    * with an <code>Icon</code> object, then this is taken as icon
    * for the invocation part of the button (the left button of
    * the widget).
    */

  public final static String INVOCATION_ICON="icon.invocation";

  /**
   * Kept parallel to items: the item at index i was created from the action at index i.
   */
  private Action[] actions;
  private JMenuItem[] items;
  private JPopupMenu menu;
  private JButton invocation;
  private ArrowButton selection;
  /**
   * The single listener registered on both buttons and on every menu item; it tells them apart by
   * event source.
   */
  private LocalBehaviour localbehaviour;

  private boolean menubelow;
  private boolean onlyicons;
  private Vector listeners;
  private String actioncommand;
  private boolean propagateaction;

  public DropDownButton() {
    super(new BorderLayout(0,0));
    initAttributes();
    setupGUI();
  }

  public DropDownButton(List actions) {
    this(actions,null);
  }

  public DropDownButton(List actions, Action defaction) {
    this();
    Action[] list=new Action[actions.size()];
    actions.toArray(list);
    setActions(list,defaction);
  }

  public void addActionListener(ActionListener listener) {
    listeners.add(listener);
    return;
  }

  public void removeActionListener(ActionListener listener) {
    listeners.remove(listener);
    return;
  }

  /**
   * Listeners are copied to an array first, so one that adds or removes listeners during dispatch
   * does not disturb the running loop. A null command in the incoming event is replaced by this
   * panel's own action command.
   */
  protected void fireActionPerformed(ActionEvent event) {
    if (!listeners.isEmpty()) {
      ActionListener[] listenerarray=new ActionListener[listeners.size()];
      listeners.toArray(listenerarray);
      String cmd=event.getActionCommand();
      if (cmd==null) cmd=getActionCommand();
      ActionEvent evt=new ActionEvent(this,ActionEvent.ACTION_PERFORMED,cmd,event.getWhen(),event.getModifiers());
      for (int i=0;i<listenerarray.length;i++)
        listenerarray[i].actionPerformed(evt);
    }
    return;
  }

  public void setMenuBelow(boolean newmenubelow) {
    menubelow=newmenubelow;
    return;
  }

  public boolean isMenuBelow() {
    return(menubelow);
  }

  /**
   * Must run before setupGUI, which registers localbehaviour on both buttons and would otherwise
   * register nothing.
   */
  private void initAttributes() {
    actions=new Action[0];
    items=new JMenuItem[0];
    localbehaviour=new LocalBehaviour();
    listeners=new Vector();
    menubelow=true;
    onlyicons=false;
    propagateaction=false;
    actioncommand=null;
    return;
  }

  private void setupGUI() {
    invocation=new LocalButton();
    selection=new ArrowButton(ArrowButton.ARROW_DOWN);
    menu=new JPopupMenu();
    selection.setFocusable(false);
    selection.setBorder(BorderFactory.createEmptyBorder(0,2,0,2));
    invocation.setBorder(BorderFactory.createEmptyBorder(0,2,0,2));
    invocation.addActionListener(localbehaviour);
    selection.addActionListener(localbehaviour);
    selection.setDeltaX(4);
    invocation.setRolloverEnabled(true);
    selection.setRolloverEnabled(true);
    invocation.setBorder(createRolloverBorder());
    selection.setBorder(createRolloverBorder());
    setBorder(null);
    add(invocation,BorderLayout.CENTER);
    add(selection,BorderLayout.EAST);
    return;
  }

  public Action[] getActions() {
    return(actions);
  }

  public void setActions(Action[] newactions) {
    setActions(newactions,null);
    return;
  }

  public void setActions(Action[] newactions, Action defaction) {
    // Detaches the listener from the old items while items still holds them; after this line the
    // array is replaced and they could no longer be reached.
    listenerRegistration(false);
    items=new JMenuItem[newactions.length];
    actions=new Action[newactions.length];
    System.arraycopy(newactions,0,actions,0,newactions.length);
    menu.removeAll();
    for (int i=0;i<newactions.length;i++)
      items[i]=menu.add(newactions[i]);
    // Measuring cycles setCurrentAction through every action and leaves the last one set.
    // setCurrentAction below therefore has to come afterwards to restore the wanted default, which
    // is the first action when none is given.
    calculateDimensions();
    if (defaction==null && newactions.length>0) {
      defaction=newactions[0];
    }
    setCurrentAction(defaction);
    listenerRegistration(true);
    return;
  }

  /**
   * Changes the main button only when the action really differs, including switching from or to
   * null. An Icon under INVOCATION_ICON is applied after setAction, so it replaces whatever icon
   * setAction has just taken from the action.
   */
  public void setCurrentAction(Action newcurrent) {
    Action oldaction=invocation.getAction();
    boolean apply=false;
    if (oldaction!=null && !oldaction.equals(newcurrent)) apply=true;
    else if (oldaction==null && newcurrent!=null) apply=true;
    if (apply) {
      invocation.setAction(newcurrent);
      Object value=newcurrent!=null?newcurrent.getValue(INVOCATION_ICON):null;
      if (value instanceof Icon) {
        invocation.setIcon((Icon)value);
      }
    }
    return;
  }

  /**
   * Clearing the size overrides first lets the button report its own computed sizes for each
   * action. Heights never drop below 16. In icon-only mode only SMALL_ICON sizes count: icons of
   * 16x16 and 24x20 give 24x20, and the insets are added to that.
   */
  private void calculateDimensions() {
    int minwidth=0;
    int minheight=16;
    int prefwidth=0;
    int prefheight=16;
    int width=0;
    int height=16;
    invocation.setMinimumSize(null);
    invocation.setPreferredSize(null);
    for (int i=0;i<actions.length;i++) {
      setCurrentAction(actions[i]);
      if (onlyicons) {
        Icon icon=(Icon)actions[i].getValue(Action.SMALL_ICON);
        if (icon!=null) {
          minwidth=Math.max(minwidth,icon.getIconWidth());
          minheight=Math.max(minheight,icon.getIconHeight());
          prefwidth=Math.max(prefwidth,icon.getIconWidth());
          prefheight=Math.max(prefheight,icon.getIconHeight());
          width=Math.max(width,icon.getIconWidth());
          height=Math.max(height,icon.getIconHeight());
        }
      } else {
        Dimension min=invocation.getMinimumSize();
        Dimension pref=invocation.getPreferredSize();
        Dimension size=invocation.getSize();
        minwidth=Math.max(minwidth,min.width);
        minheight=Math.max(minheight,min.height);
        prefwidth=Math.max(prefwidth,pref.width);
        prefheight=Math.max(prefheight,pref.height);
        width=Math.max(width,size.width);
        height=Math.max(height,size.height);
      }
    }
    // In icon-only mode the button insets are added once to the maximum sizes found in the loop;
    // the measured button sizes already contain them.
    Insets insets=invocation.getInsets();
    if (onlyicons && insets!=null) {
      minwidth+=insets.left+insets.right;
      minheight+=insets.top+insets.bottom;
      prefwidth+=insets.left+insets.right;
      prefheight+=insets.top+insets.bottom;
      width+=insets.left+insets.right;
      height+=insets.top+insets.bottom;
    }
    invocation.setMinimumSize(new Dimension(minwidth,minheight));
    invocation.setPreferredSize(new Dimension(prefwidth,prefheight));
    invocation.setSize(new Dimension(width,height));
    return;
  }

  private void listenerRegistration(boolean add) {
    for (int i=0;i<items.length;i++) {
      if (add) items[i].addActionListener(localbehaviour);
      else items[i].removeActionListener(localbehaviour);
    }
    return;
  }

  /**
   * Forwards the state to both buttons, since disabling the panel alone does not change its
   * children.
   */
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    invocation.setEnabled(enabled);
    selection.setEnabled(enabled);
    return;
  }

  public void setOnlyIcons(boolean newonlyicons) {
    if (onlyicons!=newonlyicons) {
      onlyicons=newonlyicons;
      // Rebuilds through setActions so that sizes are measured again for the new mode, keeping the
      // current action as the default.
      setActions(actions,invocation.getAction());
    }
    return;
  }

  public boolean isOnlyIcons() {
    return(onlyicons);
  }

  public void setPropagateActions(boolean enable) {
    propagateaction=enable;
    return;
  }

  public boolean isPropagateActions() {
    return(propagateaction);
  }

  public void setActionCommand(String newactioncommand) {
    actioncommand=newactioncommand;
    return;
  }

  public String getActionCommand() {
    return(actioncommand);
  }

  /*===========================================================
   * TOOLS
   *===========================================================*/

  private CompoundBorder createRolloverBorder() {
    // Colours come from the look-and-feel in effect when the border is created.
    UIDefaults defaults=UIManager.getLookAndFeelDefaults();
    return new CompoundBorder(new BasicBorders.RolloverButtonBorder(
      defaults.getColor("controlShadow"),defaults.getColor("controlDkShadow"),
      defaults.getColor("controlHighlight"),defaults.getColor("controlLtHighlight")),
      new EmptyBorder(1,1,1,1)
    );
  }

  /*===========================================================
   * HELPER CLASSES
   *===========================================================*/

  private class LocalButton extends JButton
  {

    public LocalButton() {
      super();
      return;
    }

    /**
     * Suppresses every text, including an action's name applied by setAction, while icon-only mode
     * is on.
     */
    public void setText(String text) {
      super.setText(onlyicons?null:text);
      return;
    }

  }

  private class LocalBehaviour implements ActionListener
  {

    public LocalBehaviour() {
      super();
      return;
    }

    public void actionPerformed(ActionEvent evt) {
      Object source=evt.getSource();
      // The arrow opens the menu, first widening it to at least the panel's width. The y offset is
      // the panel height, placing the menu just below the panel, or 0, placing it at the panel's
      // top edge.
      if (source==selection) {
        Dimension pref=menu.getPreferredSize();
        if (pref.width<getSize().width) {
          menu.setMinimumSize(new Dimension(getSize().width,pref.height));
          menu.setPreferredSize(new Dimension(getSize().width,pref.height));
        }
        menu.show(DropDownButton.this,0,menubelow?DropDownButton.this.getHeight():0);
      } else if (source==invocation) {
        if (propagateaction)
          fireActionPerformed(evt);
      } else {
        // Every other source is a menu item, since only the two buttons and the items carry this
        // listener. The chosen item's action becomes the main button's action.
        JMenuItem item=(JMenuItem)source;
        setCurrentAction(item.getAction());
        if (propagateaction)
          fireActionPerformed(evt);
      }
      return;
    }

  }

}

/*
 * Puts a temporary highlight over a component through its root pane's glass pane and hides it two
 * seconds later. performShowStep runs on the event dispatch thread. It reuses the HighlighPane if
 * one is already installed as the glass pane, otherwise installs a new one, clips it to an
 * enclosing viewport and starts the timer. The timer's first tick hides the glass pane and stops
 * the timer.
 */
package com.inet.lib.search;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class StepHighlight implements ShowStep, ActionListener{
    
    private JComponent comp;
    private Timer timer;
    
    public StepHighlight(JComponent comp){
        this.comp=comp;
        // The delay is 2000 ms. A Swing Timer repeats by default, so actionPerformed stops it
        // after its first firing.
        timer = new Timer(2000, this);
    }

    public void performShowStep() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JRootPane rootPane= SwingUtilities.getRootPane(comp);
                Component gp= null;
                if(rootPane!=null) {
                    gp = rootPane.getGlassPane();
                    HighlighPane hp;
                    // Get the highlight glasspane
                    if (gp instanceof HighlighPane) {
                        hp = (HighlighPane) gp;
                    }
                    else {
                        hp = new HighlighPane();
                        rootPane.setGlassPane(hp);
                    }
    
                    //if the Component is in a JViewPort we need this component to clip our
                    //highlight area
                    try {
                        Container c = comp;
                        JViewport viewPort = null;
                        
                        // The loop walks all the way up and keeps the last JViewport it meets,
                        // which is the outermost one. The clip is null when the component is not
                        // inside a viewport.
                        while(c!=null){
                            if(c instanceof JViewport){
                                viewPort=(JViewport)c;
                            }
                            c = c.getParent();
                        }                        
                        hp.setClipComponent(viewPort);

                    }
                    catch (ClassCastException ignore){}
                    
                    hp.setHightlightArea(comp);
                    hp.setVisible(true);
                }
                // The timer starts even when the component has no root pane; its tick then does
                // nothing but stop the timer.
                timer.start();
            }
        });

    }

    public void actionPerformed(ActionEvent e) {
        JRootPane rootPane= SwingUtilities.getRootPane(comp);
        if(rootPane!=null){
            // This hides whatever the current glass pane is, which is the HighlighPane only if
            // nothing has replaced it in the meantime.
            Component glassPane = rootPane.getGlassPane();
            if(glassPane!=null)
                glassPane.setVisible(false);
        }
        timer.stop();
    }

    public String getPathName() {
        // this step has no interface for the user
        return null;
    }

}

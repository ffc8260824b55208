package com.inet.lib.swing;

import com.inet.lib.swing.gradient.ColorGradientPanel;
import com.inet.lib.swing.gradient.GradientPosition;
import com.inet.lib.swing.gradient.LimitedBorderGradientPosition;
import com.inet.lib.util.SwingFunctions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * <p>Common TitlePanel with Icon and Descriptiontext </p>
 * <ol><br>
 * looks like
 * <p>
 * <table border="0" cellspacing="0" cellpadding="0" style="width:373px; padding:5px 5px 5px 5px; border: 1px solid #587BA4; ">
 * <br>
 * <tr>
 * <td colspan="2"   valign="middle"  style="font-family:Arial,Helvetica;font-weight:bold;">
 * TitleText
 * </td>
 * <td rowspan="2"   valign="top" align="right" style="width:32x;">
 * <img border="0" src="../inetlogo.png" />
 * </td>
 * </tr>
 * <tr>
 * <td colspan="1" width="12px"></td>
 * <td style="font-family:Arial,Helvetica; font-size:11px">
 * Explanational text
 * </td>
 * </tr>
 * <tr/>
 * </table>
 * </p>
 * </ol><br>
 * 
 */
public class InetTitlePanel extends JPanel
{

    private static final int DEFAULT_WIDTH = 500;
    
    private ColorGradientPanel pnlMain;

    private JLabel lblTitle;

    private JLabel txtDescription;

    private JLabel lblIcon;
    
    // the length of the TitlePanel which varies  the line of description text. By Default it will be 500 Pixel
    private int titlewidth;
    
    // the value is the maximum of  variable heights depending on the length of the attached description 
    private int maxHeight = 65;

    /**
     * Creates a new empty InetTitlePanel.
     * 
     */
    public InetTitlePanel()
    {
        this(-1);
    }


    /**
     * Creates a new InetTitlePanel with the given attributes.
     * 
     * @param title the title
     * @param description the description
     * @param icon the icon 
     */
    public InetTitlePanel( String title, String description, Icon icon )
    {
        this(-1);
        setTitle(title);
        setDescription(description);
        setIcon(icon);
    }
    
    /**
     * Creates a new InetTitlePanel with a length of for example 300 pixel and attaches a long description.
     * @param width the width used for the description text; values below 1 use the default width
     */
    public InetTitlePanel( int width )
    {
        super( new BorderLayout() );
        initAttributes( width );
        setupGUI();
    }
    
    private void initAttributes( int width )
    {
        // Zero or negative widths, including the -1 passed by the other constructors, select the
        // 500-pixel default.
        titlewidth = width < 1 ? DEFAULT_WIDTH : width;
    }


    private void setupGUI()
    {
        // Limits the gradient to the panel's north side; the meaning of 2 and 170 lies in
        // LimitedBorderGradientPosition.
        GradientPosition pos = new LimitedBorderGradientPosition( SwingConstants.NORTH, 2, 170 );
        pnlMain = new ColorGradientPanel( Color.white, LaF.CLR_GRADIENT, pos );

        lblTitle = new JLabel();
        txtDescription = new JLabel();
        lblIcon = new JLabel();
        lblTitle.setName( "InetTitlePanel.Title" ); //$NON-NLS-1$
        txtDescription.setName( "InetTitlePanel.Description" ); //$NON-NLS-1$

        setBackground( Color.white );

        add( pnlMain, BorderLayout.CENTER );

        pnlMain.setLayout( new GridBagLayout() );

        lblTitle.setFont( lblTitle.getFont().deriveFont( Font.BOLD ) );
        txtDescription.setVerticalAlignment( SwingConstants.NORTH );
        pnlMain.add( lblTitle, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets( 5, 10, 5, 2 ), 0, 0 ) );
        // Only the description row takes extra space (weights 1.0), so the title keeps its natural
        // height at the top.
        pnlMain.add( txtDescription, new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets( 2, 20, 5, 5 ), 0, 0 ) );
        // The icon spans both rows in the right column; its 37-pixel left inset keeps it clear of
        // the text.
        pnlMain.add( lblIcon, new GridBagConstraints( 1, 0, 1, 2, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                GridBagConstraints.BOTH, new Insets( 10, 37, 10, 10 ), 0, 0 ) );

        pnlMain.setBorder( SwingFunctions.createSideBorder( SwingConstants.NORTH ) );
    }

    
    /**
     * Changes the label's title to the specified text value.
     *
     * @param title a String containing the title text to be displayed by the titlepanel.
     */
    public void setTitle( String title )
    {
        if(title == null)
        {
            title = "";
        }
        lblTitle.setText( title );
    }

    
    /**
     * Changes the label's icon to the specified icon.
     *
     * @param icon an Icon to be displayed by the titlepanel
     */
    public void setIcon( Icon icon )
    {
        if(icon == null)
        {
            // A null icon becomes a blank 32x32 transparent image, so the icon column keeps the
            // same size whether or not an icon is given.
            icon = new ImageIcon( new BufferedImage( 32, 32, BufferedImage.TYPE_INT_ARGB ) );
        }
        lblIcon.setIcon(icon);
    }

    /**
     * Changes the label's description to the specified text value.
     *
     * @param description a String containing the description text to be displayed by the titlepanel.
     */
    public void setDescription( String description )
    {
        if(description == null)
        {
            description = "";
        }
        // calculates the needed description height
        txtDescription.setText( "<html><div style='width="+titlewidth+"' width='"+titlewidth+"'>"+description+"</div></html>" );
        
        Dimension preferred = txtDescription.getUI().getPreferredSize( txtDescription );
        // The measured size is fixed as the preferred size before the text is replaced; otherwise
        // the label would report the width of one unwrapped line.
        txtDescription.setPreferredSize( preferred );
        
        // The final text carries no width, so it wraps within whatever size the layout gives the
        // label.
        txtDescription.setText( "<html>"+description+"</html>" );
    }
     

    @Override
    public Dimension getPreferredSize()
    {
        // The height returned is the largest seen so far, starting at 65, so the panel never gets
        // shorter than 65 pixels.
        Dimension dim = super.getPreferredSize();
        maxHeight = Math.max( maxHeight, dim.height );
        dim.height = maxHeight;
        return dim;
    }
}

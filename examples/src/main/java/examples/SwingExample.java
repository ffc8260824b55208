/*
 * Opens seven Swing windows in turn and drives each one by timed steps, so no input from a user is
 * needed. Each window's steps are scheduled with steps() before it is shown, and they run later on
 * the event thread. For the dialogs, main goes on once setVisible returns. For plain frames, main
 * polls waitClosed until the last step disposes the frame. find and button locate components in a
 * window's tree so the steps can type and click.
 */
package examples;

import com.inet.lib.search.SearchPanel;
import com.inet.lib.search.SearchTextField;
import com.inet.lib.search.Searcher;
import com.inet.lib.swing.JSortedTable;
import com.inet.lib.swing.WindowIcon;
import com.inet.lib.swing.config.CompositeConfigurationEditor;
import com.inet.lib.swing.config.ConfigurationEditor;
import com.inet.lib.swing.config.ConfigurationEditorDialog;
import com.inet.lib.swing.control.Control;
import com.inet.lib.swing.control.ControlDialog;
import com.inet.lib.swing.control.ControlPanel;
import com.inet.lib.swing.control.SimpleControlManager;
import com.inet.lib.swing.dialog.SimpleDialog;
import com.inet.lib.swing.event.ValidatingMediator;
import com.inet.lib.swing.event.ValidationEvent;
import com.inet.lib.swing.event.ValidationListener;
import com.inet.lib.swing.progress.DefaultProgressTask;
import com.inet.lib.swing.progress.ProgressRunner;
import com.inet.lib.swing.widgets.IntegerInputField;
import com.inet.lib.swing.widgets.StatusLine;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

/**
 * Opens the dialogs of the Swing library one after another. Each window acts by itself (search, Apply, OK, a header
 * click) and closes after a few seconds, so the example ends on its own. Run it under xvfb-run where no display is.
 * The optional argument is an .ico file for the last window; without it one is written to target/example.ico.
 */
public class SwingExample
{
    /** A control page with a label and a field; Apply and OK report here. */
    static class Page extends ControlPanel
    {
        /**
         * Drawn once in the constructor; getIcon wraps the same image on every call.
         */
        final BufferedImage icon = new BufferedImage( 32, 32, BufferedImage.TYPE_INT_ARGB );

        Page( String name, String label, Color color )
        {
            super( name );
            add( new JLabel( label ) );
            add( new JTextField( 15 ) );
            // Fills a 24 by 24 square set 4 pixels in from each edge of the 32 by 32 image,
            // leaving a transparent border.
            Graphics g = icon.getGraphics();
            g.setColor( color );
            g.fillRect( 4, 4, 24, 24 );
        }

        @Override
        public Icon getIcon()
        {
            return new ImageIcon( icon );
        }

        @Override
        public int getButtons()
        {
            // Asks for the default buttons plus Apply; the Apply and OK clicks in main reach
            // apply() and commit() below.
            return BUTTON_DEFAULT | BUTTON_APPLY;
        }

        @Override
        public void apply()
        {
            System.out.println( "ControlDialog: apply() of page " + getName() );
        }

        @Override
        public void commit()
        {
            System.out.println( "ControlDialog: commit() of page " + getName() );
        }
    }

    /** A configuration editor with a validating number field; its validation message shows in a status line. */
    static class SizeEditor extends JPanel implements ConfigurationEditor
    {
        final IntegerInputField field;
        /**
         * Holds the editor's own listeners; the dialog registers through addValidationListener,
         * and every field event is passed on to them.
         */
        final ValidatingMediator mediator = new ValidatingMediator();

        SizeEditor( String name, long value, long min, long max )
        {
            setName( name );
            field = new IntegerInputField( value, true, min, max );
            field.setPreferredSize( new Dimension( 80, 22 ) );
            StatusLine status = new StatusLine();
            // A null message means the input is valid and clears the status line; otherwise the
            // error text is shown. Either way the event is then forwarded.
            field.addValidationListener( e -> {
                if( e.getMessage() == null )
                    status.reset();
                else
                    status.error( e.getMessage().getMessage() );
                // The forwarded event names this editor as its source rather than the field, and
                // carries the field's message or null.
                mediator.fireValidationEvent( ValidationEvent.create( this, e.getMessage() ) );
            } );
            add( new JLabel( name + ":" ) );
            add( field );
            add( status );
        }

        public void commit()
        {
            System.out.println( "ConfigurationEditorDialog: commit() of " + getName() + " = " + field.getValue() );
        }

        public String getHelp()
        {
            return "<html>Enter the " + getName() + ".</html>";
        }

        public String getDescription()
        {
            // For example, the font size editor gives "from 6 to 72".
            return "The " + getName() + " in points, from " + field.getMinimum() + " to " + field.getMaximum();
        }

        public String getEditorName()
        {
            return getName();
        }

        public Icon getLargeIcon()
        {
            return null;
        }

        public Icon getSmallIcon()
        {
            return null;
        }

        public void addValidationListener( ValidationListener l )
        {
            mediator.addValidationListener( l );
        }

        public void remValidationListener( ValidationListener l )
        {
            mediator.remValidationListener( l );
        }

        /**
         * Delegates to the field, so a font size of 100, outside 6 to 72, makes this editor
         * invalid.
         */
        public boolean isValidInput()
        {
            return field.isValidInput();
        }
    }

    /**
     * Runs the steps on the event thread, one every 1.5 seconds.
     */
    static void steps( Runnable... steps )
    {
        for( int i = 0; i < steps.length; i++ )
        {
            Runnable step = steps[i];
            // Step i fires after 1500 * (i + 1) ms: the first after 1.5 s, the fourth after 6 s.
            // All timers start now, so a slow step does not push later ones back, and each fires
            // only once because repeats are off.
            Timer timer = new Timer( 1500 * (i + 1), e -> step.run() );
            timer.setRepeats( false );
            timer.start();
        }
    }

    /**
     * Finds the first component below the container that fulfills the test.
     */
    static <T extends Component> T find( Container container, Class<T> type, Predicate<T> test )
    {
        // Searches depth first: a matching component is returned before its children are searched,
        // and the children of a match are never searched. Returns null when nothing matches.
        for( Component c : container.getComponents() )
        {
            if( type.isInstance( c ) && test.test( type.cast( c ) ) )
                return type.cast( c );
            // Every component that is a Container is searched, which includes Swing components
            // such as panels and scroll panes.
            if( c instanceof Container )
            {
                T found = find( (Container)c, type, test );
                if( found != null )
                    return found;
            }
        }
        return null;
    }

    /**
     * Returns the button of the window named by the given message key, e.g. inet.lib.ok.
     */
    static AbstractButton button( Window window, String name )
    {
        // Buttons are found by their component name, which must equal the message key; null comes
        // back when no button has that name.
        return find( window, AbstractButton.class, b -> name.equals( b.getName() ) );
    }

    public static void main( String[] args ) throws Exception
    {
        // 1. ControlDialog with two pages, a search field and Apply
        SimpleControlManager manager = new SimpleControlManager( new Control[] { new Page( "General", "Server name", Color.BLUE ),
                        new Page( "Network", "Port number", Color.GREEN ) } );
        ControlDialog control = ControlDialog.create( manager, null, "ControlDialog", BorderLayout.NORTH );
        Searcher searcher = new Searcher();
        control.setSearcher( searcher );
        searcher.update();
        // Takes the first SearchTextField anywhere in the dialog; the steps below type into it.
        SearchTextField searchField = find( control, SearchTextField.class, t -> true );
        // Runs at 1.5, 3, 4.5 and 6 s: type "Port", press Enter, click Apply, then click OK, which
        // ends the dialog.
        steps( () -> searchField.setText( "Port" ),
               () -> searchField.dispatchEvent( new KeyEvent( searchField, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n' ) ),
               () -> button( control, "inet.lib.apply" ).doClick(),
               () -> button( control, "inet.lib.ok" ).doClick() );
        control.setVisible( true );

        // 2. ConfigurationEditorDialog over a composite of two validating editors
        SizeEditor margin = new SizeEditor( "page margin", 20, 0, 100 );
        SizeEditor font = new SizeEditor( "font size", 12, 6, 72 );
        // The composite holds both editors; the string later passed to showEditor matches the name
        // given to the font editor.
        CompositeConfigurationEditor composite = new CompositeConfigurationEditor( new ConfigurationEditor[] { margin, font } );
        ConfigurationEditorDialog config = new ConfigurationEditorDialog( "ConfigurationEditorDialog", (JFrame)null, composite );
        // The third step closes the help window opened by the second: it looks for a showing
        // window owned by this dialog and prints the message of its JOptionPane.
        steps( () -> composite.showEditor( "font size" ),
               () -> button( config, "inet.lib.help" ).doClick(),
               () -> {
                   // Window.getWindows lists every window of the application; the owner test keeps
                   // only those opened by this dialog.
                   for( Window w : Window.getWindows() )
                       if( w.isShowing() && w.getOwner() == config ) {
                           System.out.println( "ConfigurationEditorDialog: help shows " + find( w, JOptionPane.class, o -> true ).getMessage() );
                           w.dispose();
                       }
               },
               () -> font.field.setValue( 100 ),
               () -> {
                   // 100 is above the font maximum of 72, so the field has a validity message; it
                   // is printed with the state of OK before OK is clicked on the invalid input.
                   System.out.println( "ConfigurationEditorDialog: 100 gives \"" + font.field.getValidityMessage().getMessage()
                                   + "\", OK enabled: " + button( config, "inet.lib.ok" ).isEnabled() );
                   button( config, "inet.lib.ok" ).doClick();
               },
               () -> font.field.setValue( 14 ),
               () -> button( config, "inet.lib.ok" ).doClick() );
        config.setVisible( true );

        // 3. SimpleDialog
        SimpleDialog simple = new SimpleDialog( "SimpleDialog", (JFrame)null, null );
        simple.setDescription( null, "SimpleDialog", "A dialog with OK, Cancel and Help" );
        // The empty first step only adds delay: dispose comes at 3 s instead of 1.5 s.
        steps( () -> {}, () -> simple.dispose() );
        simple.setVisible( true );

        // 4. ProgressRunner over a task that reports its progress
        Integer result = new ProgressRunner<Integer>( null, new DefaultProgressTask<Integer>()
        {
            // Volatile, so a cancel set from another thread is seen by the loop in call.
            volatile boolean canceled;

            public Integer call() throws Exception
            {
                // Twenty-one passes, with i at 0, 5, ..., 100, each shown as "Step i/5 of 20" with
                // a 150 ms sleep, about 3.15 s in all; a cancel ends the loop early, but 20 is
                // still returned.
                for( int i = 0; i <= 100 && !canceled; i += 5 )
                {
                    setCurrentMessage( "Step " + i / 5 + " of 20" );
                    setCurrentValue( i );
                    Thread.sleep( 150 );
                }
                return 20;
            }

            public void cancel()
            {
                canceled = true;
            }
        } ).call();
        System.out.println( "ProgressRunner: task returned " + result );

        // 5. JSortedTable sorted by a click on the header of the column "Name"
        DefaultTableModel model = new DefaultTableModel( new Object[][] { { "Delta", 4 }, { "Alpha", 1 }, { "Charlie", 3 },
                        { "Bravo", 2 } }, new Object[] { "Name", "Number" } );
        JSortedTable table = new JSortedTable( model );
        JFrame tableFrame = frame( "JSortedTable", new JScrollPane( table ) );
        Runnable click = () -> {
            // Takes the rectangle of column 0, the Name header; the click lands 5 pixels inside
            // it.
            Rectangle header = table.getTableHeader().getHeaderRect( 0 );
            // A made-up MOUSE_CLICKED event with a click count of 1 is sent straight to the
            // header; both steps send the same event, so the second print shows the table after
            // two clicks.
            table.getTableHeader().dispatchEvent( new MouseEvent( table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, header.x + 5,
                                                                  header.y + 5, 1, false ) );
            System.out.println( "JSortedTable: first row after a header click: " + table.getValueAt( 0, 0 )
                            + ", its model row: " + table.getModelRow( 0 ) );
        };
        // Clicks at 3 and 4.5 s and dispose at 6 s, after which waitClosed returns.
        steps( () -> {}, click, click, () -> tableFrame.dispose() );
        waitClosed( tableFrame );

        // 6. SearchPanel finding a label in a panel
        JPanel panel = new JPanel( new BorderLayout() );
        JPanel labels = new JPanel();
        labels.add( new JLabel( "Font size" ) );
        labels.add( new JLabel( "Page margin" ) );
        labels.add( new JLabel( "Printer name" ) );
        SearchPanel searchPanel = new SearchPanel();
        panel.add( searchPanel, BorderLayout.NORTH );
        panel.add( labels, BorderLayout.CENTER );
        // The searcher covers only the labels panel, not the search panel above it.
        Searcher panelSearcher = new Searcher( labels );
        panelSearcher.update();
        searchPanel.setSearcher( panelSearcher );
        // Prints the new value of every property change the searcher fires, not only a found
        // label.
        panelSearcher.addPropertyChangeListener( e -> System.out.println( "SearchPanel: \"margin\" finds " + e.getNewValue() ) );
        JFrame searchFrame = frame( "SearchPanel", panel );
        // The text is set at 1.5 s and the frame disposed at 4.5 s, leaving 3 s for the search to
        // report.
        steps( () -> find( searchPanel, SearchTextField.class, t -> true ).setText( "margin" ), () -> {}, () -> searchFrame.dispose() );
        waitClosed( searchFrame );

        // 7. A window with its icon from an .ico file
        File ico = args.length > 0 ? new File( args[0] ) : new File( "target/example.ico" );
        if( args.length == 0 )
        {
            BufferedImage image = new BufferedImage( 32, 32, BufferedImage.TYPE_INT_ARGB );
            Graphics g = image.getGraphics();
            g.setColor( Color.RED );
            g.fillOval( 4, 4, 24, 24 );
            // image4j's ICOEncoder writes the red circle as an .ico file.
            net.sf.image4j.codec.ico.ICOEncoder.write( image, ico );
        }
        JLabel iconLabel = new JLabel( "The icon of this window comes from " + ico );
        JFrame iconFrame = frame( "WindowIcon", iconLabel );
        // Must run before the next line, which takes the first icon image and fails with an
        // IndexOutOfBoundsException if none was set.
        WindowIcon.setApplicationIcon( iconFrame, ico.toURI().toURL() );
        iconLabel.setIcon( new ImageIcon( iconFrame.getIconImages().get( 0 ) ) );
        System.out.println( "WindowIcon: icon images " + iconFrame.getIconImages() );
        steps( () -> {}, () -> iconFrame.dispose() );
        waitClosed( iconFrame );
        // All windows are disposed by now; exit ends the JVM whatever threads remain.
        System.exit( 0 );
    }

    /**
     * Shows the frame at once, 500 by 250; setLocationRelativeTo(null) centres it on the screen.
     */
    static JFrame frame( String title, Component content )
    {
        JFrame frame = new JFrame( title );
        frame.add( content );
        frame.setSize( 500, 250 );
        frame.setLocationRelativeTo( null );
        frame.setVisible( true );
        return frame;
    }

    static void waitClosed( Window window ) throws InterruptedException
    {
        // Polls every 100 ms until dispose leaves the window undisplayable. Called on the main
        // thread; on the event thread it would block the timers that dispose the window.
        while( window.isDisplayable() )
            Thread.sleep( 100 );
    }
}

/*
 * Starts a named main class through one shared custom class loader. startMain sets the loader's
 * debug flag from the jnlp.debug property, hands it the jar name list and a base URL from system
 * properties, and makes it the context class loader. It then loads the class reflectively and
 * calls its static main with the same arguments. Any failure is printed and shown in an error
 * dialog rather than rethrown.
 */
package inet;

import com.inet.shared.loader.AsynURLClassLoader;
import com.inet.shared.loader.DownloadWindow;

import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class HelpDeskAlone {

  static {
    //setting the system property that controls for which hosts transparent NTLM authentication is applied.
    //        allHosts				: skips the check for a local host. (Careful, this could lead to an NTLM authentication request being sent to a sniffing proxy on the Internet.)

    System.setProperty("jdk.http.ntlm.transparentAuth", "allHosts");
  }

  private static final AsynURLClassLoader LOADER = new AsynURLClassLoader( "/com/inet/helpdesk/loader/packages.lst",
                                                                          new DownloadWindow(  new ImageIcon(HelpDeskAlone.class.getResource("/com/inet/helpdesk/loader/RemoteLoadingSplash.jpg")),
                                                                                               new ImageIcon(HelpDeskAlone.class.getResource("/com/inet/helpdesk/loader/loader.gif")),
                                                                                               Toolkit.getDefaultToolkit().getImage(HelpDeskAlone.class.getResource("/com/inet/helpdesk/loader/icon_64.png"))));

  /**
   * Filled by the static block below before any call to startMain can read it.
   */
  private static ArrayList<String> PRELOADED_JARFILES = new ArrayList<>();
  /*Preloaded Jarfiles*/
  static {
    PRELOADED_JARFILES.add("Konnekter-Client.jar");
    PRELOADED_JARFILES.add("Dialog2.jar");
    PRELOADED_JARFILES.add("images.jar");
    PRELOADED_JARFILES.add("Dialog3.jar");
    PRELOADED_JARFILES.add("VividSwingAnimations.jar");
  }

  public static void main( String[] args ) {
    startMain("inet.HelpDeskAlone2", args);
  }

  /**
   * The setters run before Class.forName so the loader is configured before it resolves the class.
   */
  protected static void startMain(String className, String[] args) {
    LOADER.setDebug("true".equals(System.getProperty("jnlp.debug")));
    LOADER.setPreLoadedJarFiles(PRELOADED_JARFILES);
    LOADER.setBaseURL(getCodeBase());
    LOADER.setContextClassLoader();
    Class<?> helpdeskClass;
    try {
      // Passing true runs the class's static initializers here, so their errors also reach the
      // catch below.
      helpdeskClass = Class.forName(className, true, LOADER);
      Method main = helpdeskClass.getMethod("main", new Class[] { args.getClass() });
      // Wrapping args in an Object array passes it as the single String[] parameter rather than
      // spreading it; exceptions thrown inside main arrive wrapped in InvocationTargetException.
      main.invoke(null, new Object[] { args });
    } catch(Throwable ex) {
      ex.printStackTrace();
      JOptionPane.showMessageDialog(null, ex.toString(), "HelpDesk", JOptionPane.ERROR_MESSAGE);
    }
  }

  private static URL getCodeBase() {
    try {
      String value = System.getProperty("jnlp.hds.codebase");
      // jnlp.hds.codebase wins over hds.codebase; with both unset, or with a malformed value, the
      // constructor throws and null is returned after the dialog.
      return new URL(value != null ? value : System.getProperty("hds.codebase"));
    } catch(Throwable ex) {
      ex.printStackTrace();
      JOptionPane.showMessageDialog(null, ex.toString(), "HelpDesk", JOptionPane.ERROR_MESSAGE);
      return null;
    }
  }
}

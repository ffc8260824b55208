package com.inet.lib.util;

import java.awt.Toolkit;

/**
 * Utility class to detect whether the framework runs on .NET.
 */
public class DotNetUtils {

   /**
    * Create new instance. This is private because it does not make sence.
    */
   private DotNetUtils() {
   }

   /**
    * Returns whether the toolkit class comes from the cli namespace.
    * @return true, on .NET, else standard java.
    */
   public final static boolean isDotNet() {
      // Goes by the class name of the default toolkit, which starts with "cli" on .NET.
      return Toolkit.getDefaultToolkit().getClass().getName().startsWith("cli");
   }
}

package com.inet.lib.util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Provides encoding methods for urls.
 * 
 */
public class EncodingFunctions {

  /**
   * Hide the constructor to prevent instantiation the class.
   */
  private EncodingFunctions() {
  }

  /**
   * Returns an encoded version of the input string that can be used as parameter in an url.
   *
   * @param str String that should be encoded.
   * @return Encoded String or original if something went wrong.
   */
  public static String encodeUrlParameter(String str) {
    // A null string throws here; only an unsupported charset falls back to returning the input.
    try {
      return URLEncoder.encode(str, "UTF8");
    } catch (UnsupportedEncodingException ex) {
      ex.printStackTrace();
      return str;
    }
  }

  /**
   * Returns a decoded version of the input string.
   *
   * @param str String that should be decoded.
   * @return Decoded String or original if something went wrong.
   */
  public static String decodeUrlParameter(String str) {
    try {
      return URLDecoder.decode(str, "UTF8");
    } catch (UnsupportedEncodingException ex) {
      ex.printStackTrace();
      return str;
    }
  }

  /**
   * Encodes the given input string to be used as path inside an url.
   *
   * @param path Path that should be used to build an url.
   * @return Escaped path.
   */
  public static String encodeUrlPath(String path) {
    try {
      // The multi-argument URI constructor quotes illegal path characters such as spaces, giving
      // "a%20b" for "a b".
      return new URI(null, null, path, null, null).getRawPath();
    } catch (URISyntaxException e) {
      // A relative path containing a colon in its first segment cannot form a URI and is returned
      // unchanged.
      return path;
    }
  }

  /**
   * Decodes an url path.
   *
   * @param path Path parameter of an url.
   * @return Decoded path as string.
   */
  public static String decodeUrlPath(String path) {
    try {
      URI uri = new URI(path);
      if (uri.getScheme() != null) {
        // Keeps the scheme but drops authority, query and fragment; the path part is returned
        // decoded.
        return uri.getScheme() + ':' + uri.getPath();
      }
      return uri.getPath();
    } catch (URISyntaxException e) {
      return path;
    }
  }

}

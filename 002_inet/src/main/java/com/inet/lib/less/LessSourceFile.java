package com.inet.lib.less;

import java.net.URL;
import java.util.HashMap;

/**
 * A {@link LessItem} with more information for file handling.
 */
class LessSourceFile extends LessItem {

  private final URL baseUrl;
  private final HashMap<String, LessValue> variables;
  private final LessRules rules;

  /**
   * Create a new item for a file.
   *
   * @param scope     the file scope
   * @param baseUrl   the file URL used for output
   * @param sourceToken the file name
   * @param variables the variables that are valid for this file
   * @param rules     the rules that are valid for this file
   */
  LessSourceFile( LessScope scope, URL baseUrl, String sourceToken, HashMap<String, LessValue> variables, LessRules rules ) {
    // The variables map and rules are stored as given, not copied, so changes made through the
    // getters act on this file's scope.
    super( scope, sourceToken );
    this.baseUrl = baseUrl;
    this.variables = variables;
    this.rules = rules;
  }

  /**
   * URL used for this file in the output.
   *
   * @return base url
   */
  URL getBaseUrl() {
    return baseUrl;
  }

  /**
   * Variables that are valid in the scope of this file.
   *
   * @return the local variables
   */
  HashMap<String, LessValue> getVariables() {
    return variables;
  }

  /**
   * Rules valid for this file and all references.
   *
   * @return all rules
   */
  LessRules getRules() {
    return rules;
  }
}

package com.inet.lib.less;

import java.util.HashMap;

import javax.script.ScriptEngine;
import javax.script.SimpleScriptContext;

/**
 * Define to make all LESS variable names visible in a JavaScript context.
 */
class ScriptEvalContext extends SimpleScriptContext {

  private final JavaScriptValue script;
  private final HashMap<String, Object> attributes = new HashMap<String, Object>();

  /**
   * Create context instance for an JavaScript instance.
   *
   * @param renderer the current renderer
   * @param script   the script instance
   */
  ScriptEvalContext( LessRenderer renderer, JavaScriptValue script ) {
    this.script = script;
    // Replacing the engine scope makes every global name in the script resolve through LESS
    // variables.
    engineScope = new ScriptBindings( renderer );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object getAttribute( String name ) {
    switch( name ) {
      case ScriptEngine.FILENAME:
        // The file name comes from the script value rather than from the stored attributes.
        return script.getFileName();
      default:
        return attributes.get( name );
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setAttribute( String name, Object value, int scope ) {
    // The scope argument is ignored, so all attributes share one map.
    attributes.put( name, value );
  }

}

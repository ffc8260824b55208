package com.inet.lib.less;

import javax.script.SimpleBindings;

/**
 * Bindings that make all LESS variable visible in a JavaScript.
 */
class ScriptBindings extends SimpleBindings {

  private LessRenderer renderer;

  /**
   * Create binding instance for a given renderer.
   *
   * @param renderer the renderer currently in use
   */
  ScriptBindings( LessRenderer renderer ) {
    this.renderer = renderer;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean containsKey( Object key ) {
    String name = (String)key;
    // Keys with the engine's "nashorn." prefix are kept in the map itself. Every other name is
    // looked up as a LESS variable with an "@" prefix.
    if( name.startsWith( "nashorn." ) ) {
      return super.containsKey( key );
    }
    return renderer.getVariable( '@' + name ) != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object get( Object key ) {
    String name = (String)key;
    if( name.startsWith( "nashorn." ) ) {
      return super.get( key );
    }
    LessValue variable = renderer.getVariable( '@' + name );
    if( variable == null ) {
      return null;
    }
    Object result;
    // data type 2 is a number, 1 is a boolean
    switch( variable.getDataType( renderer ) ) {
      case 2:
        // A number reaches the script without its unit.
        result = new Double( variable.doubleValue( renderer ) );
        break;
      case 1:
        result = variable.booleanValue( renderer );
        break;
      default:
        // All other types are passed as their string value.
        result = variable.stringValue( renderer );
    }
    return new ScriptValueWrapper( result );
  }

}

package com.inet.lib.less;

import java.util.Collection;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 * LESS value computed by evaluating a JavaScript expression.
 */
public class JavaScriptValue extends LessValue {

  private int type;
  private Object value;
  private String lastSource;

  /**
   * Create a new instance valid for a given scope and
   * with a given source token.
   *
   * @param scope       the scope
   * @param sourceToken the token in the source file
   */
  JavaScriptValue( LessScope scope, String sourceToken ) {
    super( scope, sourceToken );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void appendTo( LessRenderer renderer ) {
    switch( getDataType( renderer ) ) {
      case 6:
        // Any other result is written as quoted text, so a null result appears as "null".
        renderer.append( '"' ).appendText( String.valueOf( value ) ).append( '"' );
        break;
      case 7:
        listValue( renderer ).appendTo( renderer );
        break;
      default:
        super.appendTo( renderer );
    }
  }

  /**
   * Get the type of the value.
   *
   * @param renderer the renderer in use
   * @return type of the value
   */
  @Override
  public int getDataType( LessRenderer renderer ) {
    evaluateScript( renderer );
    return type;
  }

  /**
   * Get the double representation of the value.
   *
   * @param renderer the renderer in use
   * @return double representation of the value
   */
  @Override
  public double doubleValue( LessRenderer renderer ) {
    // Only valid after getDataType has evaluated the script and reported type 2; otherwise the
    // cast fails.
    return ( ( Number )value ).doubleValue();
  }

  /**
   * Get the boolean representation of the value.
   *
   * @param renderer the renderer in use
   * @return boolean representation of the value
   */
  @Override
  public boolean booleanValue( LessRenderer renderer ) {
    // Only valid after getDataType has evaluated the script and reported type 1.
    return ( ( Boolean )value ).booleanValue();
  }

  /**
   * Get the unit of the value.
   *
   * @param renderer the renderer in use
   * @return always an empty string
   */
  @Override
  public String unit( LessRenderer renderer ) {
    return "";
  }

  /**
   * Get the list representation of the value.
   *
   * @param renderer the renderer in use
   * @return list representation of the value
   */
  @Override
  public LessValueList listValue( LessRenderer renderer ) {
    evaluateScript( renderer );
    if( type == 7 ) {
      LessValueList list = new LessValueList( this );
      for( Object o : ( Collection<?>)value ) {
        list.add( new LessItem( this, o ) );
      }
      return list;
    }
    return super.listValue( renderer );
  }

  /**
   * Evaluate the JavaScript and convert the result for the LESS renderer.
   *
   * @param renderer the renderer in use
   */
  private void evaluateScript( LessRenderer renderer ) {
    try {
      String resolved = LessStringResolver.replacePlaceholders( renderer, toString(), this );
      // The script runs again only when the resolved text changes, so a variable change that
      // alters the placeholders triggers a new evaluation.
      if( resolved.equals( lastSource ) ) {
        return;
      }
      lastSource = resolved;
      // Drops the first and last character, the delimiters of the token. A resolved text shorter
      // than two characters throws here, and the error is wrapped below.
      String source = resolved.substring( 1, resolved.length() - 1 );
      // Uses this library's class loader so engines visible to it can be found.
      ScriptEngineManager manager = new ScriptEngineManager( getClass().getClassLoader() );
      ScriptEngine engine = manager.getEngineByName( "JavaScript" );
      if( engine == null ) {
        throw createException( "No JavaScript engine available: " + manager.getEngineFactories() );
      }
      engine.setContext( new ScriptEvalContext( renderer, this ) );
      value = engine.eval( source );
      // data types: 2 number, 1 boolean, 7 list, 6 string
      if( value instanceof Number ) {
        type = 2;
      } else if( value instanceof Boolean ) {
        type = 1;
      } else if( value instanceof Collection<?> ) {
        type = 7;
      } else if( value instanceof Map<?, ?> ) {
        // A Map result is reduced to its values, in the map's iteration order, and then handled as
        // a list.
        value = ( ( Map<?, ?> )value ).values();
        type = 7;
      } else {
        type = 6;
      }
    } catch( Exception ex ) {
      // Every failure, including a missing engine or a script error, goes through wrapException.
      throw wrapException( ex );
    }
  }
}

package com.inet.lib.less;

/**
 * Wrapper for a value passed to a JavaScript.
 */
public class ScriptValueWrapper {

  private Object obj;

  /**
   * Create a wrapper around a value.
   *
   * @param obj the value
   */
  ScriptValueWrapper( Object obj ) {
    this.obj = obj;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    // Scripts use the wrapped value only through its string form.
    return obj.toString();
  }

}

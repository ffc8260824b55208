package com.inet.lib.less;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The options for parsing and output of a LESS compile.
 */
public class LessOptions
{
    /**
     * A LinkedHashMap keeps registration order, and LessParser adds the functions in that order.
     * Registering a name again replaces the function but keeps its first position.
     */
    final Map<String, k> functions = new LinkedHashMap<>();

    /**
     * Register a custom LESS function. A call of it in the LESS text is replaced with the text that the function
     * writes.
     *
     * @param name the function name as the LESS text calls it
     * @param function the function
     */
    public void addCustomFunction( String name, k function )
    {
        functions.put( name, function );
    }
}

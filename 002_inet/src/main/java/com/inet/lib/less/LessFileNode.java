package com.inet.lib.less;

import java.net.URL;
import java.util.HashMap;

/**
 * Container for files in the less stylesheet.
 *
 */
class LessFileNode extends LessEntity
{
    private final URL url;

    /**
     * The map passed to the constructor is stored as it is, so later changes to it are visible
     * through getVariables.
     */
    private final HashMap<String, LessValue> variables;

    private final LessRuleSet rules;

    /**
     * The source and name go to the LessEntity base. The url, variables and rules describe one
     * file.
     */
    LessFileNode( LessSource source, URL url, String name, HashMap<String, LessValue> variables, LessRuleSet rules )
    {
        super( source, name );
        this.url = url;
        this.variables = variables;
        this.rules = rules;
    }

    /**
     * The url of this node.
     *
     * @return the url
     */
    URL getUrl()
    {
        return url;
    }

    /**
     * The variables in this node.
     *
     * @return a map of the variables in this node.
     */
    HashMap<String, LessValue> getVariables()
    {
        return variables;
    }

    /**
     * The rules in this node.
     *
     * @return the rules in this node.
     */
    LessRuleSet getRules()
    {
        return rules;
    }
}

package com.inet.lib.less;

import java.util.List;

/**
 * A custom LESS function, registered with {@link LessOptions#addCustomFunction(String, k)}.
 */
public interface k
{
    /**
     * Evaluate a call of the function.
     *
     * @param engine receives the CSS text that replaces the call
     * @param parameters the arguments of the call
     * @throws Exception if the call can't be evaluated; it becomes a compile error at the call
     */
    void a( e engine, List<m> parameters ) throws Exception;
}

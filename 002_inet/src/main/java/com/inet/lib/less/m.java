package com.inet.lib.less;

import com.github.sommeri.less4j.core.ast.Expression;

/**
 * One argument of a custom function call, see {@link k}.
 */
public class m
{
    final Expression expression;

    /**
     * Package-private, so only LessParser wraps arguments.
     */
    m( Expression expression )
    {
        this.expression = expression;
    }
}

package com.inet.lib.less;

/**
 * Writes the CSS of a parsed LESS text compressed, without needless white space.
 */
class LessCompressedOutput extends LessOutput
{
    /**
     * Create a compressed output.
     */
    LessCompressedOutput()
    {
        // True turns on compressing in the less4j configuration through LessParser.setOutput.
        super( true );
    }
}

package com.inet.lib.swing.config;

import com.inet.lib.swing.api.ValidatingEditor;

import javax.swing.Icon;

/**
 * A validating editor for a part of a configuration.
 */
public interface ConfigurationEditor extends ValidatingEditor
{

    /**
     * Called when the changes of this editor should be applied.
     */
    public void commit();

    /**
     * This returns a help string in html.
     * 
     * @return html string or null
     */
    public String getHelp();

    /**
     * A description of this editor.
     * 
     * @return text
     */
    public String getDescription();

    /**
     * The name of this editor.
     * 
     * @return name
     */
    public String getEditorName();

    /**
     * The large icon of this editor.
     * 
     * @return icon
     */
    public Icon getLargeIcon();

    /**
     * The small icon of this editor.
     * 
     * @return icon
     */
    public Icon getSmallIcon();
}

package com.inet.pdfc.config;

/**
 * Marker Type for all color settings
 */
public interface ColorSetting extends VisibilitySetting {
}

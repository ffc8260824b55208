package com.inet.pdfc.config;

/**
 * The settings of a comparison.
 */
public interface Settings {
}

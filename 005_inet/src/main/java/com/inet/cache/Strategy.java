package com.inet.cache;

/**
 * The strategy is only passed through to AbstractMap. What each strategy does is decided there.
 */
public enum Strategy {
	/** A strategie for data that changes often. */
	FrequentlyChanged,
    /** Normal usage */
    Normal,
    /** A strategie for data that are read very rare. */
    RarelyUsed
}

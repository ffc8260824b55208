package com.inet.lib.util;

/**
 * Helperclass to get information like java version number.
 */
public class JavaUtils
{
	/**
	 * The major java version number. For 1.6_x the result is 1.6
	 */
	private static double javaVersion;

	/**
	 * See {@link #javaVersion}
	 * @return {@link #javaVersion}
	 */
	public static double getJavaVersion()
	{
		// This stays 0.0 if parsing failed in the static initializer.
		return javaVersion;
	}

	static
	{
		String fullVersion = null;
		try
		{
			// get the full java version number
			fullVersion = System.getProperty( "java.version" );

			// filter the java version number. we need only a number like 1.7
			javaVersion = Double.parseDouble( fullVersion.substring( 0, Math.min( 3, fullVersion.length() ) ) );
		}
		catch( Throwable t )
		{
			t.printStackTrace();
		}
	}
}

// Stand-in for Atlassian Core: reads properties files.
package com.atlassian.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class PropertyUtils {

	/** The file's properties; a file that cannot be read fails with an UncheckedIOException. */
	public static Properties getPropertiesFromFile(File file) {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (IOException ex) {
			throw new UncheckedIOException("Cannot read the properties file " + file, ex);
		}
		return properties;
	}
}

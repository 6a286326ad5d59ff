// Stand-in for Atlassian Core: resources from the class path.
package com.atlassian.core.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/** Resources are looked up through the thread's context class loader, else the given class's loader. */
public class ClassLoaderUtils {

	public static InputStream getResourceAsStream(String name, Class callingClass) throws FileNotFoundException {
		String path = resourcePath(name);
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		InputStream stream = context == null ? null : context.getResourceAsStream(path);
		if (stream == null) {
			stream = loader(callingClass).getResourceAsStream(path);
		}
		if (stream == null) {
			throw new FileNotFoundException("No resource " + name + " on the class path");
		}
		return stream;
	}

	public static Enumeration getResources(String name, Class callingClass) throws IOException {
		String path = resourcePath(name);
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		if (context != null) {
			Enumeration resources = context.getResources(path);
			if (resources.hasMoreElements()) {
				return resources;
			}
		}
		return loader(callingClass).getResources(path);
	}

	/** Class loaders take resource names without a leading slash. */
	private static String resourcePath(String name) {
		String path = name == null ? "" : name;
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return path;
	}

	private static ClassLoader loader(Class callingClass) {
		ClassLoader loader = callingClass == null ? null : callingClass.getClassLoader();
		return loader != null ? loader : ClassLoader.getSystemClassLoader();
	}
}

// Stand-in for the host's plugin system: a named resource of a plugin module and where it lies.
package com.atlassian.plugin.elements;

public class ResourceDescriptor {

	private final String name;

	private final String location;

	public ResourceDescriptor(String name, String location) {
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public String getLocation() {
		return location;
	}
}

// Stand-in for Confluence: a message key and its arguments, to be looked up in the host's messages.
package com.atlassian.confluence.util.i18n;

import java.util.Arrays;

public class Message {

	private final String key;

	private final Object[] arguments;

	public Message(String key, Object... arguments) {
		this.key = key;
		this.arguments = arguments == null ? new Object[0] : arguments;
	}

	public String getKey() {
		return key;
	}

	public Object[] getArguments() {
		return arguments.clone();
	}

	@Override
	public String toString() {
		return key + Arrays.toString(arguments);
	}
}

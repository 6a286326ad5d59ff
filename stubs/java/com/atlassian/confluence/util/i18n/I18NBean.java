// Stand-in for Confluence: the host's messages in one locale.
package com.atlassian.confluence.util.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;

/**
 * Looks a key up in the host's messages. With arguments the message is formatted by
 * {@link MessageFormat} in the bean's locale; without, it is given back as written. An unknown
 * key is given back as it is.
 */
public class I18NBean {

	private final Locale locale;

	private final Properties messages;

	I18NBean(Locale locale, Properties messages) {
		this.locale = locale;
		this.messages = messages;
	}

	public String getText(String key, Object[] args) {
		String message = key == null ? null : messages.getProperty(key);
		if (message == null) {
			return key;
		}
		if (args == null || args.length == 0) {
			return message;
		}
		return new MessageFormat(message, locale).format(args);
	}
}

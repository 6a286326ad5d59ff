// Stand-in for Confluence: gives the host's messages for a locale.
package com.atlassian.confluence.util.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/** One bean per locale; every locale reads the same messages, standin/i18n.properties on the class path. */
public class I18NBeanFactory {

	static final String MESSAGES = "standin/i18n.properties";

	private final Map<Locale, I18NBean> beans = new HashMap<Locale, I18NBean>();

	private Properties messages;

	public synchronized I18NBean getI18NBean(Locale locale) {
		Locale key = locale == null ? Locale.ENGLISH : locale;
		I18NBean bean = beans.get(key);
		if (bean == null) {
			bean = new I18NBean(key, messages());
			beans.put(key, bean);
		}
		return bean;
	}

	/**
	 * Messages are loaded once and never reloaded; Confluence also draws messages from enabled
	 * plugins, which this stub does not.
	 */
	private Properties messages() {
		if (messages == null) {
			Properties loaded = new Properties();
			InputStream in = I18NBeanFactory.class.getClassLoader().getResourceAsStream(MESSAGES);
			if (in == null) {
				throw new IllegalStateException("No " + MESSAGES + " on the class path");
			}
			try {
				try {
					loaded.load(new InputStreamReader(in, "UTF-8"));
				} finally {
					in.close();
				}
			} catch (IOException ex) {
				throw new IllegalStateException("Cannot read " + MESSAGES, ex);
			}
			messages = loaded;
		}
		return messages;
	}
}

// Stand-in for Confluence: a property set for each piece of content, over its stored content properties.
package com.atlassian.confluence.core;

import com.atlassian.spring.container.ContainerManager;
import com.opensymphony.module.propertyset.AbstractPropertySet;
import com.opensymphony.module.propertyset.PropertyException;
import com.opensymphony.module.propertyset.PropertySet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The set reads and writes the properties the content property manager stores for the content.
 * Those are text: every key reads as TEXT, and string or text values may be set.
 */
public class ConfluencePropertySetManager {

	public PropertySet getPropertySet(ContentEntityObject content) {
		return new ContentPropertySet(content);
	}

	private static class ContentPropertySet extends AbstractPropertySet {

		private final ContentEntityObject content;

		ContentPropertySet(ContentEntityObject content) {
			this.content = content;
		}

		@Override
		public Collection getKeys(String prefix, int type) {
			List<String> keys = new ArrayList<String>();
			if (type == 0 || type == TEXT) {
				for (String key : properties().getProperties(content).keySet()) {
					if (prefix == null || key.startsWith(prefix)) {
						keys.add(key);
					}
				}
			}
			return keys;
		}

		@Override
		public int getType(String key) {
			return exists(key) ? TEXT : 0;
		}

		@Override
		public boolean exists(String key) {
			return properties().getTextProperty(content, key) != null;
		}

		@Override
		public void remove(String key) {
			properties().removeProperty(content, key);
		}

		@Override
		public boolean supportsType(int type) {
			return type == TEXT || type == STRING;
		}

		@Override
		protected void setImpl(int type, String key, Object value) {
			if (!supportsType(type)) {
				throw new PropertyException("Content properties hold text only: " + key);
			}
			properties().setTextProperty(content, key, (String) value);
		}

		@Override
		protected Object get(int type, String key) {
			return properties().getTextProperty(content, key);
		}

		private static ContentPropertyManager properties() {
			return (ContentPropertyManager) ContainerManager.getComponent("contentPropertyManager");
		}
	}
}

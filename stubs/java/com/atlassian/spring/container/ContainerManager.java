// Stand-in for Confluence's component container: serves the host's beans by name.
package com.atlassian.spring.container;

import com.atlassian.config.util.BootstrapUtils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;

public class ContainerManager {

	public static Object getComponent(String name) {
		ApplicationContext context = BootstrapUtils.getBootstrapContext();
		try {
			return context.getBean(name);
		} catch (BeansException | NullPointerException ex) {
			throw new ComponentNotFoundException("No component named " + name);
		}
	}
}

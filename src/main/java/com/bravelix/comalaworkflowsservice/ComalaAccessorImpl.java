/*
 * Lazily builds and caches a Comala, discarding it at most every 15 seconds so that services which
 * appear or vanish are picked up. initComala requires the workflow plugin to be enabled and its
 * API classes to load. It then swaps in a new ComalaServiceFactory created through Spring. Any
 * failure leaves comala null, so callers must handle a null result.
 */
package com.bravelix.comalaworkflowsservice;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.spring.container.ContainerManager;
import com.google.common.base.Preconditions;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationContext;

public class ComalaAccessorImpl implements ComalaAccessor {

	/** Logger */
	private static final Logger log = LoggerFactory.getLogger(ComalaAccessorImpl.class);

	private Comala comala;

	private ComalaServiceFactory comalaServiceFactory;

	/**
	 * Start of the current cache window in epoch milliseconds; starting at 0 makes the first call
	 * rebuild.
	 */
	private long timestamp = 0;

	private final ApplicationContext applicationContext;

	public ComalaAccessorImpl(ApplicationContext applicationContext) {
		this.applicationContext = Preconditions.checkNotNull(applicationContext, "applicationContext");

	}

	/**
	 * Caches the comala object.
	 */
	public synchronized Comala getComala() {

		// Update COMALA object every 15 seconds.
		if (new Date().getTime() - timestamp > 15000) {
			this.timestamp = new Date().getTime();
			this.comala = null;
		}
		// While comala is null, including after a failed build, every call retries initComala. For
		// example, with a window reset at t, a call at t+10 s reuses the cached object and one at
		// t+16 s rebuilds it.
		if (comala == null) {
			initComala();
		}
		return comala;
	}

	private void initComala() {

		PluginAccessor pluginAccessor = (PluginAccessor) ContainerManager.getComponent("pluginAccessor");
		Plugin comalaPlugin = pluginAccessor.getEnabledPlugin("com.comalatech.workflow");
		if (comalaPlugin != null) {
			try {

				Class<?> comalaServiceFactoryClass = getComalaServiceFactoryClass();

				if (comalaServiceFactoryClass != null) {
					// The trackers of the factory built before are closed first.
					if (comalaServiceFactory != null) {
						comalaServiceFactory.destroy();
					}
					// createBean fully initialises the bean, so afterPropertiesSet opens its
					// trackers before get reads them. If get then throws because a service is
					// missing, the new factory stays assigned and comala stays null.
					comalaServiceFactory = (ComalaServiceFactory) applicationContext.getAutowireCapableBeanFactory()
						.createBean(comalaServiceFactoryClass,
							AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false);
					comala = comalaServiceFactory.get();
				}
			}
			catch (Exception e) {
				log.debug("Could not create Comala", e);
			}
		}
	}

	/**
	 * Gives null, logging at info, when any workflow API class cannot be loaded through this
	 * class's loader.
	 */
	private Class<?> getComalaServiceFactoryClass() {

		try {
			getClass().getClassLoader().loadClass(
				"com.comalatech.workflow.ApprovalService");
			getClass().getClassLoader().loadClass(
				"com.comalatech.workflow.StateService");
			getClass().getClassLoader().loadClass(
				"com.comalatech.workflow.TaskService");
			getClass().getClassLoader().loadClass(
				"com.comalatech.workflow.WorkflowService");

			return getClass().getClassLoader().loadClass(
				"com.bravelix.comalaworkflowsservice.ComalaServiceFactory");
		}
		catch (Exception e) {
			log.info("The necessary Workflows class is unavailable.");
		}
		return null;
	}

}

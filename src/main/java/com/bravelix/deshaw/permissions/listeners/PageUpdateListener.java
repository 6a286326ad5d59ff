/*
 * Forwards page creation, move and trash events to PageEditRestrictionsPropagator, passing only
 * the affected page. The constructor registers the instance with the event publisher and destroy
 * unregisters it, so the handlers receive events only between construction and container shutdown.
 */
package com.bravelix.deshaw.permissions.listeners;

import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageMoveEvent;
import com.atlassian.confluence.event.events.content.page.PageTrashedEvent;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.bravelix.deshaw.permissions.model.PageEditRestrictionsPropagator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;

/**
 * Listen for events that update a particular page, then determine whether we
 * have to do anything with users' edit permissions on that page.
 */
public class PageUpdateListener implements DisposableBean 
{	
	/** SLF4J logger */
	private static final Logger log = LoggerFactory.getLogger(PageUpdateListener.class);

	/** Spring injected */
	protected EventPublisher eventPublisher;
	 	
	public PageUpdateListener(EventPublisher eventPublisher) 
	{
		this.eventPublisher = eventPublisher;
		// Registering inside the constructor means the handlers below can fire as soon as the bean
		// exists. Each handler uses only the event's page and ignores the rest of the event.
		eventPublisher.register(this);
	}
	 
	@EventListener
	public void pageCreateEvent(final PageCreateEvent event) 
	{
		PageEditRestrictionsPropagator.pageCreated(event.getPage());
	}

	@EventListener
	public void pageMoveEvent(final PageMoveEvent event) 
	{
		PageEditRestrictionsPropagator.pageMoved(event.getPage());
	}
	
	@EventListener
	public void pageTrashedEvent(final PageTrashedEvent event) 
	{
		PageEditRestrictionsPropagator.pageTrashed(event.getPage());
	}
	  
	public void destroy() throws Exception
	{
		// Spring calls destroy on shutdown because the class implements DisposableBean. This
		// matches the registration made in the constructor.
		eventPublisher.unregister(this);
	}
}

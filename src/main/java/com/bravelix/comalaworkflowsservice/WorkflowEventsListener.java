/*
 * Receives Confluence events and forwards each one, together with the stored EventPublisher, to
 * the Comala that the accessor currently supplies. Events are ignored while the accessor returns
 * null.
 */
package com.bravelix.comalaworkflowsservice;

import com.atlassian.event.Event;
import com.atlassian.event.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.google.common.base.Preconditions;

public class WorkflowEventsListener implements EventListener {

	protected final ComalaAccessor comalaAccessor;

	protected final EventPublisher eventPublisher;

	public WorkflowEventsListener(ComalaAccessor comalaAccessor,
		EventPublisher eventPublisher) {

		this.comalaAccessor = Preconditions.checkNotNull(comalaAccessor, "comalaAccessor");
		this.eventPublisher = eventPublisher;
	}

	protected ComalaAccessor getComalaAccessor() {
		return comalaAccessor;
	}

	public EventPublisher getEventPublisher() {
		return eventPublisher;
	}

	public Class[] getHandledEventClasses() {
		return new Class[] {};
	}

	public void handleEvent(Event event) {
		// Fetched for each event, so a newly available or rebuilt Comala is used without
		// registering the listener again.
		Comala comala = getComalaAccessor().getComala();
		if (comala == null) {
			return;
		}
		comala.handleEvent(event, getEventPublisher());
	}

}

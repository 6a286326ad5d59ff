// Stand-in for Atlassian Event: a legacy listener; an empty handled-class list means every event.
package com.atlassian.event;

public interface EventListener {

	Class[] getHandledEventClasses();

	void handleEvent(Event event);
}

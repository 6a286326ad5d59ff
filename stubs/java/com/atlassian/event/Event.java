// Stand-in for Atlassian Event: the base of the host's events, with the object that raised it.
package com.atlassian.event;

import java.util.EventObject;

public class Event extends EventObject {

	public Event(Object source) {
		super(source);
	}
}

// Stand-in for Comala Workflows: content entered a new workflow state.
package com.comalatech.workflow.event;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.event.Event;
import com.comalatech.workflow.model.State;

public class StateChangeEvent extends Event {

	private final ContentEntityObject content;

	private final State state;

	public StateChangeEvent(Object source, ContentEntityObject content, State state) {
		super(source);
		this.content = content;
		this.state = state;
	}

	public ContentEntityObject getContent() {
		return content;
	}

	public State getState() {
		return state;
	}

	@Override
	public String toString() {
		return "StateChangeEvent " + content + " state=" + state;
	}
}

// Stand-in for Comala Workflows: the workflow states of content.
package com.comalatech.workflow;

import com.atlassian.confluence.core.ContentEntityObject;
import com.comalatech.workflow.model.State;

public interface StateService {

	/** The content's state now, or null when it has none. */
	State getCurrentState(ContentEntityObject content);

	/** The content's latest published state, or null when none was published. */
	State getPublishedState(ContentEntityObject content);
}

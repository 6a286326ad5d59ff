// Stand-in for Comala Workflows: the workflows that apply to content.
package com.comalatech.workflow;

import com.atlassian.confluence.core.ContentEntityObject;
import com.comalatech.workflow.model.Workflow;

import java.util.List;

public interface WorkflowService {

	List<Workflow> getActiveWorkflows(ContentEntityObject content);
}

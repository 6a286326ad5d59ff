/*
 * Wraps the four workflow-plugin services and builds two behaviours on them. getPublishedVersion
 * decides which version number of a content object counts as published, using the state and
 * workflow services. handleEvent narrows incoming events down to state changes into a published
 * state. It republishes those through the given EventPublisher as PagePublishedEvent or
 * BlogPostPublishedEvent. The getters return Object, so callers must cast to the service type.
 */
package com.bravelix.comalaworkflowsservice;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.event.Event;
import com.atlassian.event.api.EventPublisher;
import com.comalatech.workflow.ApprovalService;
import com.comalatech.workflow.StateService;
import com.comalatech.workflow.TaskService;
import com.comalatech.workflow.WorkflowService;
import com.comalatech.workflow.event.StateChangeEvent;
import com.comalatech.workflow.model.State;
import com.comalatech.workflow.model.Workflow;
import com.google.common.base.Preconditions;

import java.lang.reflect.Method;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Comala {

	/** Logger */
	private static final Logger log = LoggerFactory.getLogger(Comala.class);

	/** Available services. */
	protected ApprovalService approvalService;

	protected StateService stateService;

	protected TaskService taskService;

	protected WorkflowService workflowService;

	/**
	 * Each missing service throws NullPointerException naming it, so no Comala exists with an
	 * absent service; ComalaServiceFactory.get therefore throws while any tracker is empty.
	 */
	public Comala(ApprovalService approvalService, StateService stateService,
		TaskService taskService, WorkflowService workflowService) {

		this.approvalService = Preconditions.checkNotNull(approvalService, "approvalService");
		this.stateService = Preconditions.checkNotNull(stateService, "stateService");
		this.taskService = Preconditions.checkNotNull(taskService, "taskService");
		this.workflowService = Preconditions.checkNotNull(workflowService, "workflowService");
	}

	public Object getApprovalService() {
		return approvalService;
	}

	public Object getStateService() {
		return stateService;
	}

	public Object getTaskService() {
		return taskService;
	}

	public Object getWorkflowService() {
		return workflowService;
	}

	/**
	 * Content without a current state, or with no active workflow, reports its own version; for
	 * example, a page at version 7 outside any workflow yields 7. With a workflow but no published
	 * state the result is null. Any exception while calling getVersion, including a result that is
	 * not an Integer, is logged at debug and also gives null.
	 */
	public Integer getPublishedVersion(ContentEntityObject ceo) {

		// The published state's version is read through reflection.
		StateService service = (StateService) getStateService();
		State currentState = service.getCurrentState(ceo);
		List<Workflow> activeWorkflows = workflowService.getActiveWorkflows(ceo);
		if ((currentState == null) || (activeWorkflows.size() == 0)) {
			return ceo.getVersion();
		}

		State publishedState = service.getPublishedState(ceo);
		if (publishedState == null) {
			return null;
		}
		try {
			Method publishedVersionMethod = publishedState.getClass()
				.getMethod("getVersion");
			return (Integer) publishedVersionMethod.invoke(publishedState);
		}
		catch (Exception e) {
			log.debug("Failed Comala Workflows method invocation", e);
			return null;
		}
	}

	/**
	 * Returns without effect for a null event, for anything other than a StateChangeEvent, and for
	 * a change into a state that is not published.
	 */
	public void handleEvent(Event event, EventPublisher eventPublisher) {

		if (event instanceof StateChangeEvent == false) {
			return;
		}
		StateChangeEvent stateChangeEvent = (StateChangeEvent) event;
		if (stateChangeEvent.getState().isPublished() == false) {
			return;
		}

		handlePublishEvent(stateChangeEvent, eventPublisher);
	}

	/**
	 * Content that is neither a Page nor a BlogPost is dropped, and nothing is published for it.
	 */
	protected void handlePublishEvent(StateChangeEvent event,
		EventPublisher eventPublisher) {

		if (event.getContent() instanceof Page) {
			eventPublisher.publish(new PagePublishedEvent(
				"Comala Workflows Service", (Page) event.getContent()));
		}
		else if (event.getContent() instanceof BlogPost) {
			eventPublisher.publish(new BlogPostPublishedEvent(
				"Comala Workflows Service", (BlogPost) event.getContent()));
		}
	}

}

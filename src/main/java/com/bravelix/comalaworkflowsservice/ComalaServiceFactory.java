/*
 * Tracks the four workflow services over OSGi through OptionalService and assembles them into a
 * new Comala on each get call. ComalaAccessorImpl creates it with the BundleContext autowired into
 * the constructor.
 */
package com.bravelix.comalaworkflowsservice;

import com.comalatech.workflow.ApprovalService;
import com.comalatech.workflow.StateService;
import com.comalatech.workflow.TaskService;
import com.comalatech.workflow.WorkflowService;

import org.osgi.framework.BundleContext;

public class ComalaServiceFactory extends
	OptionalService<ApprovalService, StateService, TaskService, WorkflowService> {

	public ComalaServiceFactory(BundleContext bundleContext) {
		super(bundleContext, ApprovalService.class, StateService.class,
			TaskService.class, WorkflowService.class);
	}

	/**
	 * Throws NullPointerException from the Comala constructor when any tracker currently has no
	 * service.
	 */
	public Comala get() {

		ApprovalService approvalService = getApprovalService();
		StateService stateService = getStateService();
		TaskService taskService = getTaskService();
		WorkflowService workflowService = getWorkflowService();

		return new Comala(approvalService, stateService, taskService,
			workflowService);

	}
}

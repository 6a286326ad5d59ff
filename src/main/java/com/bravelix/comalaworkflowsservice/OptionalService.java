/*
 * Holds one OSGi ServiceTracker per service class name and hands out the currently tracked service
 * object cast to its type. Spring's InitializingBean callback opens all four trackers, and destroy
 * closes them. The getters therefore return a service only between those two calls. Before
 * opening, after closing, or while nothing is registered, they return null.
 */
package com.bravelix.comalaworkflowsservice;

import com.google.common.base.Preconditions;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public abstract class OptionalService<T1, T2, T3, T4> implements
	InitializingBean, DisposableBean {

	private final Class<T1> approvalType;

	private final Class<T2> stateType;

	private final Class<T3> taskType;

	private final Class<T4> workflowType;

	private final ServiceTracker approvalTracker;

	private final ServiceTracker stateTracker;

	private final ServiceTracker taskTracker;

	private final ServiceTracker workflowTracker;

	public OptionalService(BundleContext bundleContext, Class<T1> approvalType,
		Class<T2> stateType, Class<T3> taskType, Class<T4> workflowType) {

		this.approvalType = Preconditions.checkNotNull(approvalType, "approvalType");
		this.stateType = Preconditions.checkNotNull(stateType, "stateType");
		this.taskType = Preconditions.checkNotNull(taskType, "taskType");
		this.workflowType = Preconditions.checkNotNull(workflowType, "workflowType");

		// The null customizers keep the raw service objects. The trackers are only created here
		// and are not opened.
		approvalTracker = new ServiceTracker(bundleContext, approvalType.getName(),
			null);
		stateTracker = new ServiceTracker(bundleContext, stateType.getName(), null);
		taskTracker = new ServiceTracker(bundleContext, taskType.getName(), null);
		workflowTracker = new ServiceTracker(bundleContext, workflowType.getName(),
			null);
	}

	/**
	 * Class.cast lets null through and throws ClassCastException if the tracked object is not an
	 * instance of the type as loaded here.
	 */
	protected final T1 getApprovalService() {
		return approvalType.cast(approvalTracker.getService());
	}

	protected final T2 getStateService() {
		return stateType.cast(stateTracker.getService());
	}

	protected final T3 getTaskService() {
		return taskType.cast(taskTracker.getService());
	}

	protected final T4 getWorkflowService() {
		return workflowType.cast(workflowTracker.getService());
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		approvalTracker.open();
		stateTracker.open();
		taskTracker.open();
		workflowTracker.open();
	}

	@Override
	public final void destroy() {
		approvalTracker.close();
		stateTracker.close();
		taskTracker.close();
		workflowTracker.close();
	}
}

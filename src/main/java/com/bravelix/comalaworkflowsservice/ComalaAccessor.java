/*
 * Supplies the current Comala; ComalaAccessorImpl returns null while the workflow services are
 * unavailable.
 */
package com.bravelix.comalaworkflowsservice;

public interface ComalaAccessor {

	Comala getComala();
}

// Stand-in for Comala Workflows: the task service, only named by the code.
package com.comalatech.workflow;

public interface TaskService {
}

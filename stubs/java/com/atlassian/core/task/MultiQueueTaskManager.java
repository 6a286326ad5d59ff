// Stand-in for Atlassian Core's task manager: only named by the code.
package com.atlassian.core.task;

public interface MultiQueueTaskManager {
}

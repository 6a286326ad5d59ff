// Stand-in for Comala Workflows: the approval service, only named by the code.
package com.comalatech.workflow;

public interface ApprovalService {
}

// Stand-in for Confluence's cluster manager: only named by the code.
package com.atlassian.confluence.cluster;

public interface ClusterManager {
}

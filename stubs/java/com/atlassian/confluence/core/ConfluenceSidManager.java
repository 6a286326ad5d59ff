// Stand-in for Confluence's server id manager: only named by the code.
package com.atlassian.confluence.core;

public interface ConfluenceSidManager {
}

// Stand-in for Confluence's link manager: only named by the code.
package com.atlassian.confluence.links;

public interface LinkManager {
}

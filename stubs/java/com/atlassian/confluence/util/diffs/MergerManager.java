// Stand-in for Confluence's merger manager: only named by the code.
package com.atlassian.confluence.util.diffs;

public interface MergerManager {
}

// Stand-in for Confluence's trash manager: only named by the code.
package com.atlassian.confluence.pages;

public interface TrashManager {
}

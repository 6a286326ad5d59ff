// Stand-in for Confluence's draft manager: only named by the code.
package com.atlassian.confluence.pages;

public interface DraftManager {
}

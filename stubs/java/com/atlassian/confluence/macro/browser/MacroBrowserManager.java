// Stand-in for Confluence's macro browser: only named by the code.
package com.atlassian.confluence.macro.browser;

public interface MacroBrowserManager {
}

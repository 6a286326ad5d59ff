// Stand-in for Confluence's licensed-user checker: only named by the code.
package com.atlassian.confluence.util;

public interface UserChecker {
}

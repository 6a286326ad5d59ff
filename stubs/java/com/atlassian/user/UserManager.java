// Stand-in for Atlassian User: the user manager, only named by the code.
package com.atlassian.user;

public interface UserManager {
}

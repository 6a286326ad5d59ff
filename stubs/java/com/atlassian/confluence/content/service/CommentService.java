// Stand-in for Confluence's comment service: only named by the code.
package com.atlassian.confluence.content.service;

public interface CommentService {
}

// Stand-in for Confluence's draft store: only named by the code.
package com.atlassian.confluence.pages.persistence.dao;

public interface DraftDao {
}

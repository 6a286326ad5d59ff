// Stand-in for Confluence's label store: only named by the code.
package com.atlassian.confluence.labels.persistence.dao;

public interface LabelDao {
}

// Stand-in for Confluence's Lucene connection: only named by the code.
package com.atlassian.bonnie;

public interface ILuceneConnection {
}

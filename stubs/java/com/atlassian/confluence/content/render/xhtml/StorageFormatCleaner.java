// Stand-in for Confluence's storage format cleaner: only named by the code.
package com.atlassian.confluence.content.render.xhtml;

public interface StorageFormatCleaner {
}

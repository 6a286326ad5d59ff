// Stand-in for Confluence's file upload manager: only named by the code.
package com.atlassian.confluence.pages;

public interface FileUploadManager {
}

// Stand-in for Confluence's page template manager: only named by the code.
package com.atlassian.confluence.pages.templates;

public interface PageTemplateManager {
}

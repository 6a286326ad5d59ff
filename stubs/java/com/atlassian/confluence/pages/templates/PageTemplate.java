// Stand-in for Confluence: a page template, which carries labels.
package com.atlassian.confluence.pages.templates;

import com.atlassian.confluence.core.AbstractLabelableEntityObject;
import com.atlassian.confluence.labels.Labelable;

public class PageTemplate extends AbstractLabelableEntityObject implements Labelable {
}

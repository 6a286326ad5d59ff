// Stand-in for Confluence: a label as shown to readers.
package com.atlassian.confluence.labels;

public interface DisplayableLabel {

	String getRealTitle();
}

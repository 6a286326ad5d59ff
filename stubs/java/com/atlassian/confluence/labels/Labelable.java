// Stand-in for Confluence: something labels can be put on.
package com.atlassian.confluence.labels;

import com.atlassian.confluence.labels.Label;

import java.util.List;

public interface Labelable {

	List<Label> getLabels();
}

// Stand-in for Confluence: orders attachments by file name, ignoring case.
package com.atlassian.confluence.util;

import com.atlassian.confluence.pages.Attachment;

import java.util.Comparator;

public class AttachmentNameComparator implements Comparator<Attachment> {

	public int compare(Attachment a, Attachment b) {
		int byName = String.CASE_INSENSITIVE_ORDER.compare(a.getFileName(), b.getFileName());
		return byName != 0 ? byName : a.getFileName().compareTo(b.getFileName());
	}
}

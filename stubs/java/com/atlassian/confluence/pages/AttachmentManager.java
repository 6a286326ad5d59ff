// Stand-in for Confluence: attachments kept on their pages, blog posts and drafts, with their versions.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.spring.container.ContainerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each page, blog post or draft lists the latest version of its attachments; each attachment
 * lists its earlier versions, newest first. Attachment ids come from the page manager.
 */
public class AttachmentManager {

	/**
	 * Stores a new attachment on the content. When the content already has a file of that name,
	 * the new one becomes its next version and the older versions move under it.
	 */
	public synchronized void saveAttachment(Attachment attachment, ContentEntityObject content) {
		if (attachment.getId() == 0) {
			attachment.setId(pageManager().nextId());
		}
		if (attachment.getCreator() == null) {
			attachment.setCreator(AuthenticatedUserThreadLocal.get());
			attachment.setLastModifier(AuthenticatedUserThreadLocal.get());
		}
		attach(attachment, content);
	}

	public Attachment getAttachment(ContentEntityObject content, String fileName) {
		for (Attachment attachment : stored(content)) {
			if (attachment.getFileName().equals(fileName)) {
				return attachment;
			}
		}
		return null;
	}

	/** The attachment of that id, latest or earlier version. */
	public synchronized Attachment getAttachment(long id) {
		for (Attachment latest : allLatest()) {
			if (latest.getId() == id) {
				return latest;
			}
			for (Attachment version : latest.getPreviousVersions()) {
				if (version.getId() == id) {
					return version;
				}
			}
		}
		return null;
	}

	public List<Attachment> getLatestVersionsOfAttachments(ContentEntityObject content) {
		return new ArrayList<Attachment>(stored(content));
	}

	/** The earlier versions, newest first. */
	public List<Attachment> getPreviousVersions(Attachment attachment) {
		return new ArrayList<Attachment>(attachment.getPreviousVersions());
	}

	/** Moves the attachment, with its earlier versions, to the content under the new name. */
	public synchronized void moveAttachment(Attachment attachment, String newFileName, ContentEntityObject content) {
		if (attachment.getContent() != null) {
			stored(attachment.getContent()).remove(attachment);
		}
		attachment.setFileName(newFileName);
		for (Attachment version : attachment.getPreviousVersions()) {
			version.setFileName(newFileName);
		}
		attach(attachment, content);
	}

	/** Copies the latest version of each attachment of one content onto another, as new attachments. */
	public void copyAttachments(ContentEntityObject from, ContentEntityObject to) {
		for (Attachment source : getLatestVersionsOfAttachments(from)) {
			Attachment copy = new Attachment(source.getFileName(), source.getData().clone());
			copy.setComment(source.getComment());
			saveAttachment(copy, to);
		}
	}

	/** Removes the attachment, every version of it. */
	public synchronized void removeAttachmentFromServer(Attachment attachment) {
		Attachment latest = latestOf(attachment);
		if (latest != null && latest.getContent() != null) {
			stored(latest.getContent()).remove(latest);
		}
	}

	/** Removes one version; removing the latest one makes the previous version the latest. */
	public synchronized void removeAttachmentVersionFromServer(Attachment version) {
		Attachment latest = latestOf(version);
		if (latest == null) {
			return;
		}
		if (latest != version) {
			latest.getPreviousVersions().remove(version);
			return;
		}
		List<Attachment> attachments = stored(latest.getContent());
		int index = attachments.indexOf(latest);
		if (latest.getPreviousVersions().isEmpty()) {
			attachments.remove(index);
		} else {
			Attachment previous = latest.getPreviousVersions().get(0);
			previous.getPreviousVersions().clear();
			previous.getPreviousVersions().addAll(latest.getPreviousVersions().subList(1, latest.getPreviousVersions().size()));
			latest.getPreviousVersions().clear();
			attachments.set(index, previous);
		}
	}

	/** Puts the attachment on the content, as the next version of a file of the same name if there is one. */
	private void attach(Attachment attachment, ContentEntityObject content) {
		if (!(content instanceof AbstractPage || content instanceof Draft)) {
			throw new IllegalArgumentException("Only pages, blog posts and drafts hold attachments: " + content);
		}
		List<Attachment> attachments = stored(content);
		Attachment existing = getAttachment(content, attachment.getFileName());
		if (existing != null && existing != attachment) {
			List<Attachment> history = new ArrayList<Attachment>();
			history.add(existing);
			history.addAll(existing.getPreviousVersions());
			existing.getPreviousVersions().clear();
			attachment.getPreviousVersions().addAll(0, history);
			attachments.set(attachments.indexOf(existing), attachment);
		} else if (existing == null) {
			attachments.add(attachment);
		}
		int version = attachment.getPreviousVersions().size() + 1;
		attachment.setVersion(version);
		attachment.setContent(content);
		for (Attachment previous : attachment.getPreviousVersions()) {
			previous.setVersion(--version);
			previous.setContent(content);
		}
	}

	/** The latest version the attachment belongs to (itself when it is the latest), or null. */
	private Attachment latestOf(Attachment attachment) {
		for (Attachment latest : allLatest()) {
			if (latest == attachment || latest.getPreviousVersions().contains(attachment)) {
				return latest;
			}
		}
		return null;
	}

	private static List<Attachment> allLatest() {
		List<Attachment> attachments = new ArrayList<Attachment>();
		for (ContentEntityObject content : pageManager().getAllContent()) {
			attachments.addAll(stored(content));
		}
		return attachments;
	}

	/** The content's own list of latest versions; content of other kinds holds none. */
	private static List<Attachment> stored(ContentEntityObject content) {
		if (content instanceof AbstractPage) {
			return ((AbstractPage) content).getAttachments();
		}
		if (content instanceof Draft) {
			return ((Draft) content).getAttachments();
		}
		return Collections.<Attachment>emptyList();
	}

	private static PageManager pageManager() {
		return (PageManager) ContainerManager.getComponent("pageManager");
	}
}

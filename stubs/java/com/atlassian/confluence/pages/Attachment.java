// Stand-in for Confluence: a file attached to content, with its data, comment and earlier versions.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.AbstractLabelableEntityObject;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.labels.Labelable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Attachment extends AbstractLabelableEntityObject implements Labelable {

	public enum Type {
		IMAGE, PDF, TEXT, OTHER
	}

	private String fileName;

	private ContentEntityObject content;

	private byte[] data = new byte[0];

	private String comment;

	private int version = 1;

	private List<Attachment> previousVersions = new ArrayList<Attachment>();

	public Attachment(String fileName, byte[] data) {
		this.fileName = fileName;
		this.data = data;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getTitle() {
		return fileName;
	}

	public ContentEntityObject getContent() {
		return content;
	}

	public void setContent(ContentEntityObject content) {
		this.content = content;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public byte[] getData() {
		return data;
	}

	public long getFileSize() {
		return data.length;
	}

	public InputStream getContentsAsStream() {
		return new ByteArrayInputStream(data);
	}

	/** Older versions, newest first. */
	public List<Attachment> getPreviousVersions() {
		return previousVersions;
	}

	public Type getAttachmentType() {
		String name = fileName.toLowerCase();
		if (name.matches(".*\\.(png|jpe?g|gif|bmp)$")) {
			return Type.IMAGE;
		}
		return name.endsWith(".pdf") ? Type.PDF : name.endsWith(".txt") ? Type.TEXT : Type.OTHER;
	}

	/**
	 * Gives the raw file name, and content id 0 when the attachment is on no content; Confluence's
	 * own download path encodes the name and adds version and modification-date parameters.
	 */
	public String getDownloadPath() {
		return "/download/attachments/" + (content == null ? 0 : content.getId()) + "/" + fileName;
	}

	public String getUrlPath() {
		return "/pages/viewpageattachments.action?pageId=" + (content == null ? 0 : content.getId())
				+ "&fileName=" + fileName;
	}

	@Override
	public String toString() {
		return "attachment " + fileName;
	}
}

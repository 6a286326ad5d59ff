// Stand-in for Confluence: a stored entity with an id, dates, creator and last modifier.
package com.atlassian.confluence.core;

import com.atlassian.user.User;

import java.util.Date;

public class ConfluenceEntityObject {

	private long id;

	private Date creationDate = new Date();

	private Date lastModificationDate = creationDate;

	private User creator;

	private User lastModifier;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getLastModificationDate() {
		return lastModificationDate;
	}

	public void setLastModificationDate(Date lastModificationDate) {
		this.lastModificationDate = lastModificationDate;
	}

	public User getCreator() {
		return creator;
	}

	public void setCreator(User creator) {
		this.creator = creator;
	}

	public User getLastModifier() {
		return lastModifier;
	}

	public void setLastModifier(User lastModifier) {
		this.lastModifier = lastModifier;
	}

	public String getLastModifierName() {
		return lastModifier == null ? null : lastModifier.getName();
	}
}

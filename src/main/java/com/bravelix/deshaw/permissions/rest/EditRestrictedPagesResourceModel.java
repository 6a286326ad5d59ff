/*
 * Lists the IDs of pages in a space that have edit restrictions but no inherited ones, and
 * serialises them with the space key and a message. The constructor fetches the space's permission
 * pages from the page manager. It keeps only Page instances and drops those the propagator reports
 * as having inherited restrictions.
 */
package com.bravelix.deshaw.permissions.rest;

import com.atlassian.confluence.pages.Page;
import com.bravelix.deshaw.permissions.model.Confluence;
import com.bravelix.deshaw.permissions.model.PageEditRestrictionsPropagator;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "message")
@XmlAccessorType(XmlAccessType.FIELD)
public class EditRestrictedPagesResourceModel {

	@XmlElement
	protected String message;

	@XmlAttribute
	protected String spaceKey;

	@XmlElement
	protected List<Long> pageIds;

	public EditRestrictedPagesResourceModel() { // For jaxb
	}

	public EditRestrictedPagesResourceModel(
			String spaceKey, String message) {
		super();
		this.message = message;
		this.spaceKey = spaceKey;

		// Starts empty, so a space with no qualifying permission pages yields an empty list rather
		// than null.
		this.pageIds = new ArrayList<Long>();

		// The page manager returns a raw list, so elements are checked with instanceof and entries
		// of any other type are skipped.
		List pages = Confluence.getPageManager().getPermissionPages(Confluence.getSpace(spaceKey));
	

		for (Object pageObj : pages) {
			if (pageObj instanceof Page) {
				Page page = (Page)pageObj;

				if (!PageEditRestrictionsPropagator.hasInheritedRestrictions(page)) {	
				this.pageIds.add(page.getId());
				}
			}
		}
	}

	public String getMessage() {
		return message;
	}

	public List<Long> getPageIds() {
		return this.pageIds;
	}

	public String getSpaceKey() {
		return spaceKey;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPageIds(List<Long> pageIds) {
		this.pageIds = pageIds;
	}

	public void setSpaceKey(String spaceKey) {
		this.spaceKey = spaceKey;
	}

}

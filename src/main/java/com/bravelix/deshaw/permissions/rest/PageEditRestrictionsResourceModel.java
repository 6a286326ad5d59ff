/*
 * Response body for propagating edit restrictions from a single page. The two-argument constructor
 * resolves the page or blog post by ID and hands it to the propagator as a manual restrictions
 * change, then the resource returns the object as JSON or XML. The JAXB constructor does none of
 * this.
 */
package com.bravelix.deshaw.permissions.rest;

import com.atlassian.confluence.pages.AbstractPage;
import com.bravelix.deshaw.permissions.model.Confluence;
import com.bravelix.deshaw.permissions.model.PageEditRestrictionsPropagator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "message")
@XmlAccessorType(XmlAccessType.FIELD)
public class PageEditRestrictionsResourceModel {

	@XmlElement
	protected String message;

	@XmlAttribute
	protected String pageId;

	public PageEditRestrictionsResourceModel() { // For jaxb
	}

	public PageEditRestrictionsResourceModel(
			String pageId, String message) {
		super();
		this.message = message;
		this.pageId = pageId;

		// The page is looked up again from the ID here rather than being passed in by the
		// resource.
		AbstractPage page = Confluence.getPageOrBlogPost(pageId);

		PageEditRestrictionsPropagator.propagateFromManualRestrictionsChange(page);
	}

	public String getMessage() {
		return message;
	}

	public String getPageId() {
		return pageId;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

}

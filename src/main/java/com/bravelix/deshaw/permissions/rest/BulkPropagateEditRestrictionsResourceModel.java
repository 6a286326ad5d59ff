/*
 * Response body for the bulk propagate endpoint that also does the work. The two-argument
 * constructor runs edit-restriction propagation over the space named by its key before the
 * resource serialises the object to JSON or XML. The JAXB no-argument constructor triggers no
 * propagation.
 */
package com.bravelix.deshaw.permissions.rest;

import com.bravelix.deshaw.permissions.model.Confluence;
import com.bravelix.deshaw.permissions.model.PageEditRestrictionsPropagator;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "message")
@XmlAccessorType(XmlAccessType.FIELD)
public class BulkPropagateEditRestrictionsResourceModel {

	@XmlElement
	protected String message;

	@XmlAttribute
	protected String spaceKey;

	public BulkPropagateEditRestrictionsResourceModel() { // For jaxb
	}

	public BulkPropagateEditRestrictionsResourceModel(
			String spaceKey, String message) {
		super();
		this.message = message;
		this.spaceKey = spaceKey;
		// Propagation runs as a side effect of construction, after the fields are set, so building
		// this object is the operation itself.
		PageEditRestrictionsPropagator.propagateRestrictions(Confluence.getSpace(spaceKey));
	}

	public String getMessage() {
		return message;
	}

	public String getSpaceKey() {
		return spaceKey;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setSpaceKey(String spaceKey) {
		this.spaceKey = spaceKey;
	}

}

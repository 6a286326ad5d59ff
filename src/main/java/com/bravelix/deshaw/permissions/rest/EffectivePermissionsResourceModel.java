/*
 * Builds the effective-permissions report for one page or blog post, grouping grants into space,
 * inherited and page-level lists for JSON or XML output. The constructor resolves the page and
 * asks EffectivePermissions for the three grant maps for that page ID. It converts each grant into
 * a GrantedPermissionResourceModel, passing the resolved page so that user grants can be evaluated
 * against it.
 */
package com.bravelix.deshaw.permissions.rest;

import com.atlassian.confluence.pages.AbstractPage;
import com.bravelix.deshaw.permissions.model.Confluence;
import com.bravelix.deshaw.permissions.model.EffectivePermissions;
import com.bravelix.deshaw.permissions.model.GrantedPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "message")
@XmlAccessorType(XmlAccessType.FIELD)
public class EffectivePermissionsResourceModel {

	@XmlElement
	protected String message;

	@XmlAttribute
	protected String pageId;

	@XmlElement
	protected List<GrantedPermissionResourceModel> spacePermissions;

	/**
	 * Filled from a map of maps, so the grants of every outer entry end up in one list and the
	 * outer keys are dropped.
	 */
	@XmlElement
	protected List<GrantedPermissionResourceModel> inheritedPermissions;

	@XmlElement
	protected List<GrantedPermissionResourceModel> pagePermissions;
	
	
	public EffectivePermissionsResourceModel() { // For jaxb
	}

	public EffectivePermissionsResourceModel(String pageId, String message) {
		super();
		this.message = message;
		this.pageId = pageId;

		// Resolved once here and shared by every converted grant. User grants without space access
		// call canView and canEdit against this page.
		AbstractPage pageForEffectivePermissions = Confluence.getPageOrBlogPost(pageId);

		EffectivePermissions effectivePermissions = new EffectivePermissions(pageId);

		this.spacePermissions = new ArrayList<GrantedPermissionResourceModel>();

		// Only map values are used, so map keys do not reach the output, and the list order
		// follows the map's iteration order.
		for (GrantedPermission grantedPermission : effectivePermissions.getSpacePermissions().values()) {
			this.spacePermissions.add(new GrantedPermissionResourceModel(grantedPermission, pageForEffectivePermissions));
		}

		this.inheritedPermissions = new ArrayList<GrantedPermissionResourceModel>();

		// Two nested loops flatten the grants. For example, an outer map with two entries holding
		// 3 and 1 grants gives four inherited entries.
		for (Map<Object, GrantedPermission> grantSet : effectivePermissions.getInheritedPermissions().values()) {
			for (GrantedPermission grantedPermission : grantSet.values()) {
				this.inheritedPermissions.add(new GrantedPermissionResourceModel(grantedPermission, pageForEffectivePermissions));
			}
		}

		this.pagePermissions = new ArrayList<GrantedPermissionResourceModel>();

		for (GrantedPermission grantedPermission : effectivePermissions.getPagePermissions().values()) {
			this.pagePermissions.add(new GrantedPermissionResourceModel(grantedPermission, pageForEffectivePermissions));
		}
	}

	public List<GrantedPermissionResourceModel> getSpacePermissions() {
		return spacePermissions;
	}

	public List<GrantedPermissionResourceModel> getInheritedPermissions() {
		return inheritedPermissions;
	}

	public List<GrantedPermissionResourceModel> getPagePermissions() {
		return pagePermissions;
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

/*
 * Turns one GrantedPermission into a grantee type, a name and view/edit flags for serialisation.
 * Group grants copy their flags directly. User grants copy them only when the grant is space
 * access; otherwise the flags are computed against the supplied page through EffectivePermissions.
 */
package com.bravelix.deshaw.permissions.rest;

import com.atlassian.confluence.pages.AbstractPage;
import com.bravelix.deshaw.permissions.model.EffectivePermissions;
import com.bravelix.deshaw.permissions.model.GrantedPermission;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class GrantedPermissionResourceModel {

	protected String granteeType; // "user" or "group"
	protected String granteeName;
	protected boolean view;
	protected boolean edit;

	public GrantedPermissionResourceModel() { // For jaxb
	}

	public GrantedPermissionResourceModel(
			GrantedPermission grantedPermission,
			AbstractPage pageForEffectivePermissions) {
		if (grantedPermission.isUserPermission()) {
			this.granteeType = "user";
			this.granteeName = grantedPermission.getUser().getName();
			// For a user grant that is not space access, the flags come from canView and canEdit
			// on the page, so the reported values can differ from the grant's own isView and
			// isEdit.
			this.view = grantedPermission.isSpaceAccess() ? grantedPermission
					.isView() : EffectivePermissions.canView(
					pageForEffectivePermissions, grantedPermission.getUser());
			this.edit = grantedPermission.isSpaceAccess() ? grantedPermission
					.isEdit() : EffectivePermissions.canEdit(
					pageForEffectivePermissions, grantedPermission.getUser());
		} else {
			this.granteeType = "group";
			this.granteeName = grantedPermission.getGroup();
			this.view = grantedPermission.isView();
			this.edit = grantedPermission.isEdit();

		}
	}

	public String getGranteeType() {
		return granteeType;
	}

	public String getGranteeName() {
		return granteeName;
	}

	public boolean isView() {
		return view;
	}

	public boolean isEdit() {
		return edit;
	}

}

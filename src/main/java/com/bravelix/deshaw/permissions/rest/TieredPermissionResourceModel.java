/*
 * Flattens a TieredPermission into a flat model for the REST layer, copying every flag once at
 * construction. Later changes to the source object therefore do not show here. The derived
 * space-access and inherited-view values are stored as computed results rather than recomputed on
 * each read.
 */
package com.bravelix.deshaw.permissions.rest;

import com.bravelix.deshaw.permissions.model.TieredPermission;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * FIELD access means the protected fields, not the getters, are what JAXB reads and writes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TieredPermissionResourceModel {

    protected String granteeType;

    protected String granteeName;

    protected boolean viewSpace;

    protected boolean editSpace;

    protected boolean viewPage;

    protected boolean editPage;

    protected boolean spaceAccess;

    protected boolean viewInherited;

    public TieredPermissionResourceModel(TieredPermission permission) {
        // A set user decides the type, so "user" uses the user's name, while a null user gives
        // "group" and the group string, which may itself be null.
        this.granteeType = permission.getUser() == null ? "group" : "user";
        this.granteeName = permission.getUser() == null ? permission.getGroup() : permission.getUser().getName();
        this.viewSpace = permission.isViewSpace();
        this.editSpace = permission.isEditSpace();
        this.viewPage = permission.isViewPage();
        this.editPage = permission.isEditPage();
        this.spaceAccess = permission.isSpaceAccess();
        this.viewInherited = permission.isViewInherited();
    }

    public String getGranteeType() {
        return this.granteeType;
    }

    public String getGranteeName() {
        return this.granteeName;
    }

    public boolean isViewSpace() {
        return this.viewSpace;
    }

    public boolean isEditSpace() {
        return this.editSpace;
    }

    public boolean isViewPage() {
        return this.viewPage;
    }

    public boolean isEditPage() {
        return this.editPage;
    }

    public boolean isSpaceAccess() {
        return this.spaceAccess;
    }

    public boolean isViewInherited() {
        return this.viewInherited;
    }
}

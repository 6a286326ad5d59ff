/*
 * Holds the view and edit flags that one grantee, either a group name or a user, has on a space
 * and on a page, plus the page that view access is inherited from, and turns these into display
 * phrases. Each constructor sets only one of group or user, so the other stays null. The
 * space-access and page-access checks are true when either the view flag or the edit flag for that
 * level is set.
 */
package com.bravelix.deshaw.permissions.model;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.user.User;

public class TieredPermission {
    protected boolean viewSpace;
    protected boolean editSpace;
    protected boolean viewPage;
    protected boolean editPage;
    /**
     * When non-null, this page is where view access comes from; clearing it to null also makes the
     * inherited-view check false.
     */
    protected AbstractPage viewFromPage;

    protected String group;
    protected User user;

    public TieredPermission(String group) {
        this.group = group;
    }

    public TieredPermission(User user) {
        this.user = user;
    }

    /**
     * Edit access is worded as including view, so true gives "Can view and edit" and false gives
     * "Can view".
     */
    public String getAccessWords(boolean canEdit) {
        return canEdit ? "Can view and edit" : "Can view";
    }

    public String getGroup() {
        return this.group;
    }

    /**
     * Inherited access is always worded as view-only, whatever the edit flags hold.
     */
    public String getInheritedAccessWords() {
        return getAccessWords(false);
    }

    public String getPageAccessWords() {
        return getAccessWords(isEditPage());
    }

    public String getSpaceAccessWords() {
        return getAccessWords(isEditSpace());
    }

    public User getUser() {
        return this.user;
    }

    public AbstractPage getViewFromPage() {
        return this.viewFromPage;
    }

    public boolean isEditPage() {
        return this.editPage;
    }

    public boolean isEditSpace() {
        return this.editSpace;
    }

    public boolean isInheritedAccess() {
        return isViewInherited();
    }

    public boolean isPageAccess() {
        return isEditPage() || isViewPage();
    }

    public boolean isSpaceAccess() {
        return isEditSpace() || isViewSpace();
    }

    /**
     * Depends only on whether a source page is set, not on any of the four boolean flags.
     */
    public boolean isViewInherited() {
        return getViewFromPage() != null;
    }

    public boolean isViewPage() {
        return this.viewPage;
    }

    public boolean isViewSpace() {
        return this.viewSpace;
    }

    public void setEditPage(boolean editPage) {
        this.editPage = editPage;
    }

    public void setEditSpace(boolean editSpace) {
        this.editSpace = editSpace;
    }

    public void setViewFromPage(AbstractPage viewFromPage) {
        this.viewFromPage = viewFromPage;
    }

    public void setViewPage(boolean viewPage) {
        this.viewPage = viewPage;
    }

    public void setViewSpace(boolean viewSpace) {
        this.viewSpace = viewSpace;
    }

}

// Stand-in for Confluence: a page in a space's tree, with a parent, ordered children and a position.
package com.atlassian.confluence.pages;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.atlassian.confluence.core.ContentEntityObject;

public class Page extends AbstractPage {

	private Page parent;

	private List<Page> children = new ArrayList<Page>();

	private Integer position;

	@Override
	public String getType() {
		return "page";
	}

	public Page getParent() {
		return parent;
	}

	public void setParent(Page parent) {
		this.parent = parent;
	}

	/** The stored list itself, in sibling order. */
	public List<Page> getChildren() {
		return children;
	}

	public void addChild(Page child) {
		if (child.parent != null && child.parent != this) {
			child.parent.children.remove(child);
		}
		if (!children.contains(child)) {
			children.add(child);
		}
		child.parent = this;
	}

	public void removeChild(Page child) {
		children.remove(child);
		if (child.parent == this) {
			child.parent = null;
		}
	}

	/** From the root of the tree down to the parent. */
	public List<Page> getAncestors() {
		List<Page> ancestors = new ArrayList<Page>();
		for (Page page = parent; page != null; page = page.parent) {
			ancestors.add(0, page);
		}
		return ancestors;
	}

	public Date getCurrentDate() {
		return new Date();
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public boolean isHomePage() {
		return getSpace() != null && getSpace().getHomePage() != null
				&& getSpace().getHomePage().getId() == getId();
	}

	public boolean isRootLevel() {
		return parent == null;
	}

	@Override
	protected void copyInto(ContentEntityObject copy) {
		super.copyInto(copy);
		((Page) copy).parent = parent;
		((Page) copy).position = position;
	}
}

// Stand-in for Confluence: pages and blog posts of the site's spaces; creating, moving and trashing publish their events.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.SaveContext;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageMoveEvent;
import com.atlassian.confluence.event.events.content.page.PageTrashedEvent;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.spring.container.ContainerManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * In Confluence PageManager is an interface served by the host's own implementation; here it is a
 * class that finds pages and posts by scanning the content its superclass returns from
 * getAllContent(), and looks up the space manager and event publisher through ContainerManager on
 * each call.
 */
public class PageManager extends ContentEntityManager {

	private static final Comparator<BlogPost> BY_DATE = new Comparator<BlogPost>() {
		public int compare(BlogPost a, BlogPost b) {
			int byDate = a.getCreationDate().compareTo(b.getCreationDate());
			return byDate != 0 ? byDate : Long.compare(a.getId(), b.getId());
		}
	};

	/** Current, untrashed pages of the space (all versions when currentOnly is false). */
	public List<Page> getPages(Space space, boolean currentOnly) {
		List<Page> pages = new ArrayList<Page>();
		for (ContentEntityObject object : getAllContent()) {
			if (object instanceof Page && inSpace((Page) object, space, currentOnly)) {
				pages.add((Page) object);
			}
		}
		return pages;
	}

	public List<BlogPost> getBlogPosts(Space space, boolean currentOnly) {
		List<BlogPost> posts = new ArrayList<BlogPost>();
		for (ContentEntityObject object : getAllContent()) {
			if (object instanceof BlogPost && inSpace((BlogPost) object, space, currentOnly)) {
				posts.add((BlogPost) object);
			}
		}
		Collections.sort(posts, BY_DATE);
		return posts;
	}

	/** The space's posts created in the same period as the date; the period is a Calendar field. */
	public List<BlogPost> getBlogPosts(String spaceKey, Calendar date, int period) {
		List<BlogPost> posts = new ArrayList<BlogPost>();
		for (BlogPost post : getBlogPosts(space(spaceKey), true)) {
			Calendar created = BlogPost.toCalendar(post.getCreationDate());
			boolean same = created.get(Calendar.YEAR) == date.get(Calendar.YEAR)
					&& (period == Calendar.YEAR || created.get(Calendar.MONTH) == date.get(Calendar.MONTH))
					&& (period == Calendar.YEAR || period == Calendar.MONTH
							|| created.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH));
			if (same) {
				posts.add(post);
			}
		}
		return posts;
	}

	public BlogPost getBlogPost(String spaceKey, String title, Calendar day) {
		for (BlogPost post : getBlogPosts(spaceKey, day, Calendar.DAY_OF_MONTH)) {
			if (post.getTitle().equals(title)) {
				return post;
			}
		}
		return null;
	}

	/** The newest posts first. */
	public List getRecentlyAddedBlogPosts(int maxResults, String spaceKey) {
		List<BlogPost> posts = getBlogPosts(space(spaceKey), true);
		Collections.reverse(posts);
		return new ArrayList<BlogPost>(posts.subList(0, Math.min(maxResults, posts.size())));
	}

	public BlogPost findNextBlogPost(BlogPost post) {
		return findNextBlogPost(post.getSpaceKey(), post.getCreationDate());
	}

	public BlogPost findNextBlogPost(String spaceKey, Date date) {
		for (BlogPost post : getBlogPosts(space(spaceKey), true)) {
			if (post.getCreationDate().after(date)) {
				return post;
			}
		}
		return null;
	}

	public BlogPost findPreviousBlogPost(BlogPost post) {
		return findPreviousBlogPost(post.getSpaceKey(), post.getCreationDate());
	}

	public BlogPost findPreviousBlogPost(String spaceKey, Date date) {
		BlogPost previous = null;
		for (BlogPost post : getBlogPosts(space(spaceKey), true)) {
			if (post.getCreationDate().before(date)) {
				previous = post;
			}
		}
		return previous;
	}

	public Page getPage(String spaceKey, String title) {
		for (Page page : getPages(space(spaceKey), true)) {
			if (page.getTitle().equals(title)) {
				return page;
			}
		}
		return null;
	}

	/** The space's pages without a parent, in sibling order. */
	public List<Page> getTopLevelPages(Space space) {
		List<Page> pages = new ArrayList<Page>();
		for (Page page : getPages(space, true)) {
			if (page.getParent() == null) {
				pages.add(page);
			}
		}
		return pages;
	}

	public List<Page> getDescendants(Page page) {
		List<Page> descendants = new ArrayList<Page>();
		for (Page child : page.getChildren()) {
			descendants.add(child);
			descendants.addAll(getDescendants(child));
		}
		return descendants;
	}

	public Collection getDescendantIds(Page page) {
		List<Long> ids = new ArrayList<Long>();
		for (Page descendant : getDescendants(page)) {
			ids.add(descendant.getId());
		}
		return ids;
	}

	/** The space's pages that carry View or Edit restrictions of their own. */
	public List getPermissionPages(Space space) {
		List<Page> pages = new ArrayList<Page>();
		for (Page page : getPages(space, true)) {
			if (page.hasContentPermissions()) {
				pages.add(page);
			}
		}
		return pages;
	}

	/** Saving a new page (one without an id yet) publishes PageCreateEvent, as the host does. */
	@Override
	public void saveContentEntity(ContentEntityObject object, SaveContext saveContext) {
		boolean created = object instanceof Page && object.getId() == 0;
		super.saveContentEntity(object, saveContext);
		if (created) {
			eventPublisher().publish(new PageCreateEvent(this, (Page) object));
		}
	}

	/** The page and its whole subtree move to the new parent's space. */
	public void movePageAsChild(Page page, Page newParent) {
		newParent.addChild(page);
		page.setSpace(newParent.getSpace());
		for (Page descendant : getDescendants(page)) {
			descendant.setSpace(newParent.getSpace());
		}
		eventPublisher().publish(new PageMoveEvent(this, page));
	}

	public void moveBlogPostToTopLevel(BlogPost post, Space space) {
		post.setSpace(space);
	}

	public void setChildPageOrder(Page parent, List<Long> childIds) {
		List<Page> children = parent.getChildren();
		List<Page> ordered = new ArrayList<Page>();
		for (Long id : childIds) {
			for (Page child : children) {
				if (child.getId() == id && !ordered.contains(child)) {
					ordered.add(child);
				}
			}
		}
		for (Page child : children) {
			if (!ordered.contains(child)) {
				ordered.add(child);
			}
		}
		children.clear();
		children.addAll(ordered);
		for (int i = 0; i < ordered.size(); i++) {
			ordered.get(i).setPosition(i);
		}
	}

	/** The page leaves its parent's children, its own children move up to its parent, and the event follows. */
	public void trashPage(AbstractPage page) {
		page.setDeleted(true);
		if (page instanceof Page) {
			Page trashed = (Page) page;
			for (Page child : new ArrayList<Page>(trashed.getChildren())) {
				if (trashed.getParent() != null) {
					trashed.getParent().addChild(child);
				} else {
					trashed.removeChild(child);
				}
			}
			if (trashed.getParent() != null) {
				trashed.getParent().getChildren().remove(trashed);
			}
			eventPublisher().publish(new PageTrashedEvent(this, trashed));
		}
	}

	private static boolean inSpace(AbstractPage page, Space space, boolean currentOnly) {
		return space != null && space.getKey().equals(page.getSpaceKey()) && !page.isDeleted()
				&& (!currentOnly || page.isLatestVersion());
	}

	private static Space space(String spaceKey) {
		return ((com.atlassian.confluence.spaces.SpaceManager) ContainerManager.getComponent("spaceManager"))
				.getSpace(spaceKey);
	}

	private static EventPublisher eventPublisher() {
		return (EventPublisher) ContainerManager.getComponent("eventPublisher");
	}
}

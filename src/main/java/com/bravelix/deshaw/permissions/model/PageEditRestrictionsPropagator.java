/*
 * Copies a page's edit restrictions down its tree of child pages while keeping each page's view
 * restrictions as they are. Pages that receive restrictions this way carry a stored inherited
 * flag, and propagation stops at any page holding its own unflagged restrictions, so manual
 * restrictions act as boundaries. The page event hooks all go through
 * applyAndPropagateRestrictions, which may pull in the parent's restrictions, apply and flag them,
 * then recurse through propagate. Space-wide bulk runs walk every page below the root pages and
 * count progress in a static per-space map; an entry in that map makes a second run for the same
 * space return at once.
 */
package com.bravelix.deshaw.permissions.model;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.actions.PagePermissionsActionHelper;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.spaces.Space;
import com.google.common.collect.ImmutableMap;
import com.opensymphony.util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageEditRestrictionsPropagator
	{
	private static final Logger log = LoggerFactory.getLogger(PageEditRestrictionsPropagator.class);
	/**
	 * Raw-data key whose value is "true" when the page's restrictions were inherited; no value
	 * means they are its own, or there are none.
	 */
	protected static final String INHERITED_RESTRICTIONS_KEY = "com.bravelix.inherited.permissions"; //$NON-NLS-1$
	/**
	 * Pages processed so far, by space key; an entry exists only during a bulk run (or after
	 * setBulkPropagateCount) and is removed when the run ends.
	 */
	protected static Map<String, Long> bulkPropagateCounts;


	/**
	 * Rewrites all of the page's restrictions in one save: the current view restrictions are read
	 * and passed back unchanged, while the edit restrictions are replaced by the given set. Names
	 * are joined with commas, so groups [a, b] become "a,b"; an empty set removes every edit
	 * restriction.
	 */
	public static void apply(Page page, PageEditRestrictions restrictions)
		{
		PagePermissionsActionHelper permissionsHelper = new PagePermissionsActionHelper(
				null, Confluence.getUserAccessor());

		// (1) view restrictions
		List<String> viewGroupNames = new ArrayList<String>();
		List<String> viewUsernames = new ArrayList<String>();
		ContentPermissionSet pageViewRestrictions = Confluence.getPageViewRestrictions(page);
		if (pageViewRestrictions != null)
			{
			for (ContentPermission contentPermission : pageViewRestrictions)
				{
				if (contentPermission.isGroupPermission())
					{
					viewGroupNames.add(contentPermission.getGroupName());
					}
				else if (contentPermission.isUserPermission())
					{
					viewUsernames.add(contentPermission.getUserSubject().getName());
					}
				}
			}
		String viewGroups = TextUtils.join(",", viewGroupNames);
		String viewUsers = TextUtils.join(",", viewUsernames);
		List<ContentPermission> viewPermissions = permissionsHelper
				.createPermissions(ContentPermission.VIEW_PERMISSION,
						viewGroups, viewUsers);

		// (2) edit restrictions
		String editGroups = TextUtils.join(",", restrictions.getEditGroups());
		String editUsers = TextUtils.join(",", restrictions.getEditUsernames());
		List<ContentPermission> editPermissions = permissionsHelper.createPermissions(
				ContentPermission.EDIT_PERMISSION, editGroups, editUsers);

		// save
		Map<String, List<ContentPermission>> contentPermissions = ImmutableMap
				.of(ContentPermission.VIEW_PERMISSION, viewPermissions,
					ContentPermission.EDIT_PERMISSION, editPermissions);
		Confluence.getContentPermissionManager().setContentPermissions(
				contentPermissions, page);
		}


	public static void applyAndPropagateRestrictions(Page page,
			PageEditRestrictions restrictions, boolean apply, boolean propagate)
		{
		log.info("Propagating page restrictions for: " + page);
		// Null is treated as empty, which then lets the page fall back to its parent's
		// restrictions.
		if (restrictions == null)
			{
			restrictions = new PageEditRestrictions();
			}
		// copy page restrictions from parent
		if (restrictions.isEmpty())
			{
			// Only a page without restrictions inherits; below a non-propagating root this set is
			// empty and the page stays unrestricted.
			PageEditRestrictions parentRestrictions = autoPropagatingParentRestrictions(page);
			if (!parentRestrictions.isEmpty())
				{
				log.info("Propagating page restrictions from parent: " + page.getParent());
				restrictions = parentRestrictions;
				}
			}
		// apply page restrictions
		if (apply)
			{
			apply(page, restrictions);
			// Runs after apply: a non-empty set marks the page as inherited, while an empty one
			// clears the mark.
			flag(page, restrictions);
			}
		// propagate page restrictions
		if (propagate)
			{
			log.info(restrictions.toJson().toString());
			PageEditRestrictionsPropagator.propagate(page.getChildren(),
					restrictions);
			}
		}


	public static PageEditRestrictions autoPropagatingParentRestrictions(Page page)
		{
		// new hierarchy
		if (isNonPropagatingRoot(page) || isNonPropagatingRoot(page.getParent()))
			{
			// A root-level page, a home page or a non-Page starts a new hierarchy, and so does any
			// direct child of one; a page directly under a root-level page therefore gets an empty
			// set.
			return new PageEditRestrictions();
			}
		else
			{
			// parent restrictions
			return new PageEditRestrictions(page.getParent());
			}
		}


	protected static void clearProgressCount(Space space)
		{
		getBulkPropagateCounts().remove(space.getKey());
		}


	public static void flag(Page page, PageEditRestrictions pageRestrictions)
		{
		setInheritedRestrictionsFlag(page,
				pageRestrictions != null && !pageRestrictions.isEmpty());
		}


	public static Map<String, Long> getBulkPropagateCounts()
		{
		if (bulkPropagateCounts == null)
			{
			bulkPropagateCounts = new HashMap<String, Long>();
			}
		return bulkPropagateCounts;
		}


	protected static String getInheritedRestrictionsFlag(Page page)
		{
		return Confluence.getRawData(INHERITED_RESTRICTIONS_KEY, page);
		}


	public static PageEditRestrictions getNonInheritedPageRestrictions(Page page)
		{
		// Returns null, not an empty set, when the restrictions were inherited, so callers can
		// tell inherited restrictions from none at all.
		return hasInheritedRestrictions(page)
			? null
			: new PageEditRestrictions(page);
		}


	public static boolean hasInheritedRestrictions(Page page)
		{
		return Confluence.isSet(getInheritedRestrictionsFlag(page));
		}


	public static boolean hasInheritedRestrictions(String pageIdAsString)
		{
		AbstractPage abstractPage = Confluence.getPageOrBlogPost(pageIdAsString);
		return Confluence.isPage(abstractPage)
				&& hasInheritedRestrictions((Page) abstractPage);
		}


	protected static void incrementProgressCount(Space space, int increment)
		{
		String key = space.getKey();
		// The first increment also creates the space's entry, which is what isSpacePropagating
		// tests.
		long count = getBulkPropagateCounts().containsKey(key)
			? getBulkPropagateCounts().get(key).longValue()
			: 0;
		getBulkPropagateCounts().put(key, new Long(count + increment));
		}


	public static boolean isNonPropagatingRoot(AbstractPage page)
		{
		return page == null || !(page instanceof Page)
				|| ((Page) page).isRootLevel() || ((Page) page).isHomePage();
		}


	public static boolean isSpacePropagating(String spaceKey)
		{
		return getBulkPropagateCounts().containsKey(spaceKey);
		}
	

	public static void pageCreated(Page page)
		{
		// Only a page created without its own restrictions takes its parent's; the result is
		// applied to this page alone, and its children are not visited.
		if (getNonInheritedPageRestrictions(page).isEmpty())
			{
			applyAndPropagateRestrictions(page, null, true, false);
			}
		}


	public static void pageMoved(Page page)
		{
		PageEditRestrictions directRestrictions = getNonInheritedPageRestrictions(page);
		// Reapplies when the restrictions were inherited or absent, so the page picks up its new
		// parent's; a page with its own keeps them but still pushes them to its children.
		boolean apply = hasInheritedRestrictions(page)
				|| directRestrictions == null || directRestrictions.isEmpty();
		applyAndPropagateRestrictions(page, directRestrictions, apply, true);
		}


	public static void pageTrashed(Page page)
		{
		// A page whose restrictions were inherited gets null and so falls back to its parent's, as
		// does a page without any; a page with its own keeps them. Children are not visited.
		PageEditRestrictions directRestrictions = getNonInheritedPageRestrictions(page);
		applyAndPropagateRestrictions(page, directRestrictions,
				directRestrictions == null || directRestrictions.isEmpty(), false);
		}


	public static float percentComplete(String spaceKey)
		{
		Space space = Confluence.getSpace(spaceKey);
		// Percentage of the space's pages counted so far: 30 of 120 pages gives 25.0. A space
		// without a count entry has counted none.
		Long count = getBulkPropagateCounts().get(spaceKey);
		float progress = count == null ? 0 : (count.longValue() * 100.0f);
		return space == null
			? 0
			: progress / Confluence.getPageCount(space);
		}


	public static void propagate(List<Page> children,
			PageEditRestrictions restrictions)
		{
		for (Page child : children)
			{
			propagate(child, restrictions);
			}
		}


	protected static void propagate(Page page, PageEditRestrictions restrictions)
		{
		PageEditRestrictions currentRestrictions = new PageEditRestrictions(
				page);
		// it's the first page with manual restrictions, stop the recursion
		boolean overwriteExistingManualRestrictions = hasInheritedRestrictions(page)
				|| currentRestrictions.isEmpty();
		if (!overwriteExistingManualRestrictions)
			{
			return;
			}
		// Flagged and unrestricted pages are overwritten; applying an empty set removes both their
		// edit restrictions and their flag.
		apply(page, restrictions);
		flag(page, restrictions);
		// recurse through children
		propagate(page.getChildren(), restrictions);
		}


	public static void propagateFromManualRestrictionsChange(AbstractPage abstractPage)
		{
		if (!Confluence.isPage(abstractPage))
			{
			return;
			}
		Page page = (Page) abstractPage;
		if (isNonPropagatingRoot(page))
			{
			return;
			}
		// Clearing the flag first means the restrictions the page now has are treated as manual
		// from here on.
		flag(page, null);
		PageEditRestrictions restrictions = new PageEditRestrictions(page);
		// Reapplies only when all restrictions were removed and the parent has some to inherit;
		// otherwise the page keeps its manual set and only its children are updated.
		boolean apply = restrictions.isEmpty()
				&& !autoPropagatingParentRestrictions(page).isEmpty();
		applyAndPropagateRestrictions(page, restrictions, apply, true);
		}


	public static void propagateRestrictions(Space space)
		{
		if (space == null || isSpacePropagating(space.getKey()))
			{
			return;
			}
		try
			{
			for (Object object : Confluence.getRootPages(space))
				{
				if (!(object instanceof Page))
					{
					continue;
					}
				Page page = (Page) object;
				// count the root page toward progress
				incrementProgressCount(space, 1);
				// Root pages are only counted; restrictions start at their children, matching
				// autoPropagatingParentRestrictions, which never inherits from a root.
				for (Page childPage : page.getChildren())
					{
					propagateRestrictionsInBulk(childPage);
					}
				}
			}
		catch (Exception ex)
			{
			log.error("Propagating restrictions error.", ex);
			}
		finally
			{
			// The entry is always removed, even after an error, so the space can run again.
			clearProgressCount(space);
			}
		}


	protected static void propagateRestrictionsInBulk(Page page)
		{
		if (!(page instanceof Page) || page.getParent() == null)
			{
			return;
			}
		PageEditRestrictions restrictions = new PageEditRestrictions(page);
		// count this page toward progress
		incrementProgressCount(page.getSpace(), 1);
		// Only pages with their own non-empty restrictions act as sources; unrestricted or
		// inherited pages are just walked through.
		boolean ignore = restrictions.isEmpty()
				|| hasInheritedRestrictions(page);
		if (!ignore)
			{
			log.info("Propagating edit page restrictions from: " + page);
			propagateRestrictionsToChildren(page);
			}
		// recurse through children
		for (Page childPage : page.getChildren())
			{
			propagateRestrictionsInBulk(childPage);
			}
		}


	public static void propagateRestrictionsToChildren(Page page)
		{
		if (page != null)
			{
			propagate(page.getChildren(),
					new PageEditRestrictions(page));
			}
		}


	public static void removeInheritedRestrictions(Space space)
		{
		if (space == null || isSpacePropagating(space.getKey()))
			{
			return;
			}
		try
			{
			for (Object object : Confluence.getRootPages(space))
				{
				if (!(object instanceof Page))
					{
					continue;
					}
				Page page = (Page) object;
				// count the root page toward progress
				incrementProgressCount(space, 1);
				for (Page childPage : page.getChildren())
					{
					removeInheritedRestrictionsInBulk(childPage);
					}
				}
			}
		catch (Exception ex)
			{
			log.error("Removing inherited restrictions error.", ex);
			}
		finally
			{
			clearProgressCount(space);
			}
		}


	public static void removeInheritedRestrictionsInBulk(Page page)
		{
		if (!(page instanceof Page) || page.getParent() == null)
			{
			return;
			}
		PageEditRestrictions restrictions = new PageEditRestrictions(page);
		// count this page toward progress
		incrementProgressCount(page.getSpace(), 1);
		// Only pages holding non-empty inherited restrictions are reset; applying an empty set
		// removes their edit restrictions and keeps the view ones.
		boolean ignore = restrictions.isEmpty()
				|| !hasInheritedRestrictions(page);
		if (!ignore)
			{
			log.info("Removing inherited edit page restrictions on: " + page);
			apply(page, new PageEditRestrictions());
			flag(page, null);
			}
		// recurse through children
		for (Page childPage : page.getChildren())
			{
			removeInheritedRestrictionsInBulk(childPage);
			}
		}


	public static void setBulkPropagateCount(Space space, long count)
		{
		getBulkPropagateCounts().put(space.getKey(), count);
		}


	protected static void setInheritedRestrictionsFlag(Page page, boolean on)
		{
		// Off is stored as null, not "false", because hasInheritedRestrictions checks only whether
		// a value is set.
		Confluence.saveRawData(INHERITED_RESTRICTIONS_KEY, on
			? "true"
			: null, page);
		}
	}

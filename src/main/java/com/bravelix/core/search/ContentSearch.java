/*
 * Builds Confluence search queries from macro-style settings and runs permission-filtered content
 * searches with them. Small factory methods turn a space filter, space keys or categories, content
 * types, dates, labels, sort order and paging values into query, sort and filter objects,
 * returning null where a setting is absent. The search methods add each non-null query as a
 * required clause of one boolean query, attach content and space permission filters, and pass the
 * search to the search manager obtained from Confluence. Callers build the parts first and pass
 * null for any clause they want left out.
 */
package com.bravelix.core.search;

import com.atlassian.confluence.macro.query.BooleanQueryFactory;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.service.SpaceCategoryEnum;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchFilter;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.confluence.search.v2.filter.SubsetResultFilter;
import com.atlassian.confluence.search.v2.query.AttachmentTypeQuery;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.ContentTypeQuery;
import com.atlassian.confluence.search.v2.query.DateRangeQuery;
import com.atlassian.confluence.search.v2.query.InSpaceQuery;
import com.atlassian.confluence.search.v2.query.LabelQuery;
import com.atlassian.confluence.search.v2.query.SpaceCategoryQuery;
import com.atlassian.confluence.search.v2.searchfilter.ContentPermissionsSearchFilter;
import com.atlassian.confluence.search.v2.searchfilter.SpacePermissionsSearchFilter;
import com.atlassian.confluence.search.v2.sort.CreatedSort;
import com.atlassian.confluence.search.v2.sort.TitleSort;
import com.atlassian.confluence.spaces.Space;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixLabel;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixString;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.set.ListOrderedSet;

public class ContentSearch {
	/**
	 * The SPACE_FILTER_* values are matched with equals, so callers must pass them with exactly
	 * this case.
	 */
	public final static String SPACE_FILTER_CATEGORY = "specified categories";

	public final static String SPACE_FILTER_KEYS = "specified keys";

	public final static String SPACE_FILTER_GLOBAL_SPACES = "all global spaces";

	public final static String SPACE_FILTER_ALL_SPACES = "all spaces";

	/**
	 * Matched with equalsIgnoreCase in searchSort, so "Most Recent" also selects it.
	 */
	public final static String ORDER_MOST_RECENT = "most recent";

	public static ContentTypeQuery
			contentTypeQuery(List<ContentTypeEnum> contentTypes) {
		// A null or empty list gives null, so the search methods skip the content-type clause
		// instead of matching nothing.
		return ((contentTypes != null) && !contentTypes.isEmpty())
				? new ContentTypeQuery(contentTypes)
				: null;
	}

	public static AttachmentTypeQuery imageAttachmentTypeQuery() {
		return new AttachmentTypeQuery(Attachment.Type.IMAGE);
	}

	public static SpaceCategoryQuery spaceCategoryQuery(String spaceFilter) {
		// Only the global filter produces a category query; any other value, including null, gives
		// null. The matching inSpaceQuery overload returns null for the global filter, so only one
		// of the two ever restricts spaces.
		if (SPACE_FILTER_GLOBAL_SPACES.equals(spaceFilter)) {
			return new SpaceCategoryQuery(SpaceCategoryEnum.GLOBAL);
		} else {
			return null;
		}
	}

	public static DateRangeQuery dateRangeQuery(Date from, Date to) {
		// Both bounds are inclusive, and the range is applied to the modified date, not the
		// creation date.
		return new DateRangeQuery(from, to, true, true,
				DateRangeQuery.DateRangeQueryType.MODIFIED);
	}

	public static InSpaceQuery inSpaceQuery(String spaceKey) {
		return BravelixString.isSet(spaceKey) ? new InSpaceQuery(spaceKey) : null;
	}

	/**
	 * @param spaceFilter One of the SPACE_FILTER_* fields
	 * @param spaceKeysOrCategories List of space keys or categories to apply
	 *            filer to, depending on filter
	 * @return Space query or null if the spaceFilter is empty or
	 *         SPACE_FILTER_ALL_SPACES
	 */
	public static InSpaceQuery inSpaceQuery(String spaceFilter,
			List<String> spaceKeysOrCategories) {
		// With no default space key, an empty key list under the keys filter yields null.
		return inSpaceQuery(spaceFilter, spaceKeysOrCategories, null);
	}

	/**
	 * @param spaceFilter One of the SPACE_FILTER_* fields
	 * @param spaceKeysOrCategories List of space keys or categories to apply
	 *            filer to, depending on filter
	 * @param defaultSpaceKey A space to default to if all other filters fail.
	 * @return Space query or null if the spaceFilter is empty or
	 *         SPACE_FILTER_ALL_SPACES
	 */
	public static InSpaceQuery inSpaceQuery(String spaceFilter,
			List<String> spaceKeysOrCategories, String defaultSpaceKey) {

		// If a filter isn't set or we don't need it, just return null
		if (!BravelixString.isSet(spaceFilter)
				|| SPACE_FILTER_ALL_SPACES.equals(spaceFilter)
				|| SPACE_FILTER_GLOBAL_SPACES.equals(spaceFilter)) {
			// The global filter is handled by spaceCategoryQuery, so no key restriction is added
			// here.
			return null;
		}

		// Under the category filter, the list holds category names that are replaced by the keys
		// of matching spaces. An empty category list still produces a query, built from the keys
		// of an empty space list, rather than returning null.
		if (SPACE_FILTER_CATEGORY.equals(spaceFilter)) {

			// if there are no categories selected
			List<Space> spaces = (spaceKeysOrCategories.isEmpty())
					? new ArrayList<Space>()
					:

					// otherwise get spaces for those categories selected by the
					// user
					Confluence.spacesWithCategories(spaceKeysOrCategories,
							new ArrayList<String>());

			// space keys set to the found spaces with/without selected
			// categories
			spaceKeysOrCategories = Confluence.spaceKeysFromSpaces(spaces);

		} else {

			// if there are no spaces selected, use the defaultSpaceKey
			if (spaceKeysOrCategories.isEmpty()) {
				if (BravelixString.isSet(defaultSpaceKey)) {
					// This adds to the caller's list, so the list must be modifiable and the
					// caller sees the default key afterwards; the list must also be non-null in
					// both branches.
					spaceKeysOrCategories.add(defaultSpaceKey);
				} else {

					// if everything else fails use a null query
					return null;
				}
			}
		}

		// return the search query object
		return new InSpaceQuery(new HashSet<String>(spaceKeysOrCategories));
	}

	public static LabelQuery labelQuery(String label) {
		// An unset label gives null, so no label clause is added.
		return BravelixString.isSet(label) ? new LabelQuery(label) : null;
	}

	public static SearchQuery labelsQuery(List<String> labels,
			boolean matchAllLabels, List<String> excludeLabels) {

		// The list must be non-null; an empty list gives null and the search runs without a label
		// clause.
		if (labels.isEmpty()) {
			return null;
		}

		// ListOrderedSet keeps the label order and ignores entries that are equal to one already
		// added.
		ListOrderedSet set = new ListOrderedSet();

		for (String label : labels) {
			set.add(new LabelQuery(label));
		}

		// True requires every label to be present; false accepts any one of them.
		SearchQuery includeQuery = matchAllLabels
				? BooleanQuery.composeAndQuery(set)
				: BooleanQuery.composeOrQuery(set);

		if ((excludeLabels != null) && !excludeLabels.isEmpty()) {

			Set<SearchQuery> includeQueries = new HashSet<SearchQuery>();
			includeQueries.add(includeQuery);

			Set<SearchQuery> excludeQueries = new HashSet<SearchQuery>();

			for (String label : excludeLabels) {
				// Excluded labels are wrapped in double quotes, unlike included labels, which are
				// passed as given.
				excludeQueries.add(new LabelQuery('"' + label + '"'));
			}

			// The arguments are the must, should and must-not clause sets, so results match the
			// include query and carry none of the excluded labels.
			return new BooleanQuery(includeQueries, null, excludeQueries);

		} else {
			return includeQuery;
		}
	}

	public static Map<String, String> labelTitles(AbstractPage abstractPage,
			String labels, String labelNameMapping) {

		// Later loops overwrite earlier entries, so an explicit mapping title replaces the
		// humanized name of the same label.
		Map<String, String> labelTitles = new HashMap<String, String>();

		// Get labels added to a page
		for (String label : BravelixString
				.split(Confluence.getLabelString(abstractPage))) {
			labelTitles.put(label, BravelixLabel.humanize(label));
		}

		// Get labels of interest the user added
		for (String label : BravelixString.splitCommaSeparated(labels)) {
			labelTitles.put(label, BravelixLabel.humanize(label));
		}

		// Get labelNameMapping labels of interest the user added
		for (String labelPair : BravelixString
				.splitCommaSeparated(labelNameMapping)) {
			// An entry such as "draft=Work in progress" is split on "=": two parts give an
			// explicit title, one part is titleized, and any other count is skipped.
			BravelixList pair = new BravelixList(BravelixString.split(labelPair, "="));
			if (pair.size() == 2) {
				labelTitles.put((String) pair.first(), (String) pair.last());
			} else if (pair.size() == 1) {
				labelTitles.put((String) pair.first(),
						BravelixString.titleize((String) pair.first()));
			}
		}

		return labelTitles;
	}

	public static SearchResults
			searchByDate(ImmutableSet<String> fieldsToFetch,
					SpaceCategoryQuery spaceCategoryQuery,
					InSpaceQuery inSpaceQuery,
					ContentTypeQuery contentTypeQuery,
					DateRangeQuery dateRangeQuery,
					SubsetResultFilter subsetResultFilter, SearchSort searchSort)
							throws InvalidSearchException {

		// Delegates with a null label query, so no label clause is added.
		return searchByDateAndLabel(fieldsToFetch, spaceCategoryQuery,
				inSpaceQuery, contentTypeQuery, dateRangeQuery, null,
				subsetResultFilter, searchSort);
	}

	public static SearchResults searchByDateAndLabel(
			ImmutableSet<String> fieldsToFetch,
			SpaceCategoryQuery spaceCategoryQuery, InSpaceQuery inSpaceQuery,
			ContentTypeQuery contentTypeQuery, DateRangeQuery dateRangeQuery,
			SearchQuery labelQuery, SubsetResultFilter subsetResultFilter,
			SearchSort searchSort) throws InvalidSearchException {
		// Every non-null query is added as a required clause, so results must satisfy all of them
		// at once.
		BooleanQueryFactory queryFactory = new BooleanQueryFactory();

		// Build query
		if (spaceCategoryQuery != null) {
			queryFactory.addMust(spaceCategoryQuery);
		}
		if (labelQuery != null) {
			queryFactory.addMust(labelQuery);
		}
		if (dateRangeQuery != null) {
			queryFactory.addMust(dateRangeQuery);
		}
		if (contentTypeQuery != null) {
			queryFactory.addMust(contentTypeQuery);
		}
		if (inSpaceQuery != null) {
			queryFactory.addMust(inSpaceQuery);
		}

		BooleanQuery query = queryFactory.toBooleanQuery();

		// Results are limited by both content permissions and space permissions.
		SearchFilter searchFilter = ContentPermissionsSearchFilter.getInstance()
				.and(SpacePermissionsSearchFilter.getInstance());

		// The library class is fully qualified because this class has the same simple name.
		ISearch search = new com.atlassian.confluence.search.v2.ContentSearch(
				query, searchSort, searchFilter, subsetResultFilter);

		// fieldsToFetch selects which stored index fields come back with each result.
		return Confluence.getSearchManager().search(search, fieldsToFetch);
	}

	public static SearchResults searchImagesByDateAndLabel(
			ImmutableSet<String> fieldsToFetch,
			SpaceCategoryQuery spaceCategoryQuery, InSpaceQuery inSpaceQuery,
			DateRangeQuery dateRangeQuery, SearchQuery labelQuery,
			SubsetResultFilter subsetResultFilter, SearchSort searchSort)
					throws InvalidSearchException {

		BooleanQueryFactory queryFactory = new BooleanQueryFactory();

		// Attachments
		List<ContentTypeEnum> contentTypes = new ArrayList<ContentTypeEnum>();
		contentTypes.add(ContentTypeEnum.ATTACHMENT);
		// The attachment content type and the image attachment type are always required here,
		// whatever the caller passes.
		queryFactory.addMust(ContentSearch.contentTypeQuery(contentTypes));

		// Images
		queryFactory.addMust(imageAttachmentTypeQuery());

		// Build rest of query
		if (spaceCategoryQuery != null) {
			queryFactory.addMust(spaceCategoryQuery);
		}
		if (labelQuery != null) {
			queryFactory.addMust(labelQuery);
		}
		if (dateRangeQuery != null) {
			queryFactory.addMust(dateRangeQuery);
		}
		if (inSpaceQuery != null) {
			queryFactory.addMust(inSpaceQuery);
		}

		BooleanQuery query = queryFactory.toBooleanQuery();

		SearchFilter searchFilter = ContentPermissionsSearchFilter.getInstance()
				.and(SpacePermissionsSearchFilter.getInstance());

		ISearch search = new com.atlassian.confluence.search.v2.ContentSearch(
				query, searchSort, searchFilter, subsetResultFilter);

		return Confluence.getSearchManager().search(search, fieldsToFetch);

	}

	public static SearchSort searchSort(String order) {
		// A null or unrecognized order falls back to title ascending; the most-recent order sorts
		// by creation date, newest first.
		return ORDER_MOST_RECENT.equalsIgnoreCase(order)
				? CreatedSort.DESCENDING
				: TitleSort.ASCENDING;
	}

	public static SubsetResultFilter subsetResultFilter(int skipResults,
			int maxResults) {

		// A zero or negative maximum means no limit: for example, (20, 0) skips 20 results and
		// allows up to Integer.MAX_VALUE.
		int searchLimit = (maxResults > 0) ? maxResults : Integer.MAX_VALUE;
		return new SubsetResultFilter(skipResults, searchLimit);
	}

}

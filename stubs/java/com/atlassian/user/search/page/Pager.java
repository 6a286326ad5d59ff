// Stand-in for Atlassian User: a list of results read by iterating.
package com.atlassian.user.search.page;

import java.util.Iterator;

public interface Pager<T> extends Iterable<T> {

	boolean isEmpty();

	Iterator<T> iterator();
}

// Stand-in for Atlassian User: finds users by full name.
package com.atlassian.user.search.query;

public class FullNameTermQuery {

	private final String term;

	public FullNameTermQuery(String term) {
		this.term = term;
	}

	public String getTerm() {
		return term;
	}
}

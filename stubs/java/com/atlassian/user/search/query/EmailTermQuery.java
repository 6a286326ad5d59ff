// Stand-in for Atlassian User: finds users by e-mail address.
package com.atlassian.user.search.query;

public class EmailTermQuery {

	private final String term;

	public EmailTermQuery(String term) {
		this.term = term;
	}

	public String getTerm() {
		return term;
	}
}

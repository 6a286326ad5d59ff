// Stand-in for Confluence: a blog post in a space.
package com.atlassian.confluence.pages;

import java.util.Calendar;
import java.util.Date;

public class BlogPost extends AbstractPage {

	@Override
	public String getType() {
		return "blogpost";
	}

	public static Calendar toCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}
}

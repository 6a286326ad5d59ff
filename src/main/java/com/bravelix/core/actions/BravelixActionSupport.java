/*
 * Base Confluence action that carries a page id, space key, URL and result string, and offers JSON
 * reply helpers. The page is looked up from the id on demand, and the space key is derived from
 * that page when it was not set. The JSON helpers log errors and store a success and message
 * object as the result string. They return the result name the action should take.
 */
package com.bravelix.core.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.json.parser.JSONException;
import com.atlassian.confluence.json.parser.JSONObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixSize2D;

import java.awt.image.BufferedImage;

@SuppressWarnings("serial")
public class BravelixActionSupport extends ConfluenceActionSupport {

	/* Keys used in JSON in/out */
	public static final String SUCCESS_KEY = "success";

	public static final String MESSAGE_KEY = "message";

	public static final String HELP_MSG = "<p>Please open a ticket at " +
		"<a href='http://support.example'>http://support.example</a> " +
		"if you need further support.</p>";

	protected String spaceKey;

	protected String pageId;

	/**
	 * Holds the serialized JSON reply written by setJSONResult.
	 */
	protected String result;

	protected String url;

	@Override
	public String execute() throws Exception {
		return SUCCESS;
	}

	/**
	 * Looked up again on every call, so getSpace and getSpaceKey may each trigger two lookups.
	 */
	public AbstractPage getPage() {
		return Confluence.getPageOrBlogPost(getPageId());
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	/**
	 * An attachment that cannot be read gives a zero size. The image is flushed once its
	 * dimensions are taken, to release its resources.
	 */
	public BravelixSize2D getPageImageSize(AbstractPage abstractPage, String attachmentName) {
		BufferedImage image = Confluence.readImageAttachment(abstractPage, attachmentName);
		BravelixSize2D size = (image == null) ? new BravelixSize2D(0, 0)
			: new BravelixSize2D(image.getHeight(), image.getWidth());
		if (image != null) {
			image.flush();
		}
		image = null;
		return size;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * A key set through setSpaceKey takes precedence; otherwise the key is taken from the page and
	 * kept. With neither, null is passed to the space lookup.
	 */
	public Space getSpace() {
		if (spaceKey == null && getPage() != null) {
			spaceKey = Confluence.getSpaceKey(getPage());
		}
		return Confluence.getSpace(getSpaceKey());
	}

	public String getSpaceKey() {
		if (spaceKey == null && getPage() != null) {
			spaceKey = Confluence.getSpaceKey(getPage());
		}
		return spaceKey;
	}

	public void setSpaceKey(String spaceKey) {
		this.spaceKey = spaceKey;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String jsonError(Exception ex) throws JSONException {
		return jsonError(ex.getMessage(), ex);
	}

	public String jsonError(String message) throws JSONException {
		return jsonError(message, null);
	}

	/**
	 * Logs the stack trace when an exception is given, then writes the error JSON; the error
	 * result name is returned in every case.
	 */
	public String jsonError(String message, Exception ex) throws JSONException {
		if (ex == null) {
			BravelixLog.logError(message);
		}
		else {
			BravelixLog.logError(message, ex);
		}
		setJSONError(message);
		return "error";
	}

	public String jsonSuccess(String message) throws JSONException {
		JSONObject json = new JSONObject();
		json.put(SUCCESS_KEY, true);
		json.put(MESSAGE_KEY, message);
		return setJSONSuccess(json);
	}

	public String jsonSuccess() throws JSONException {
		return jsonSuccess("");
	}

	protected BufferedImage readPageImage(AbstractPage abstractPage, String attachmentName) {
		return Confluence.readImageAttachment(abstractPage, attachmentName);
	}

	public String setJSONError(String message) throws JSONException {
		return setJSONError(message, new JSONObject());
	}

	/**
	 * Only the first message becomes an action error, because later calls see a non-empty error
	 * list. The JSON result carries the latest message. The two keys are added to the passed
	 * object, so callers can put extra fields in first.
	 */
	public String setJSONError(String message, JSONObject json) throws JSONException {
		if (getActionErrors().isEmpty()) {
			addActionError(message);
		}
		json.put(SUCCESS_KEY, false);
		json.put(MESSAGE_KEY, message);
		setJSONResult(json);
		return "error";
	}

	public void setJSONResult(JSONObject jsonObject) {
		setResult(jsonObject.toString());
	}

	public String setJSONSuccess(JSONObject json) throws JSONException {
		setJSONResult(json);
		return "success";
	}

}

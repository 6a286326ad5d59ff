// Stand-in for Confluence: turns files prepared in the home folder's temp area into download paths.
package com.atlassian.confluence.importexport;

import java.io.File;

public class ImportExportManager {

	/** "/download/temp/" followed by the file's name. */
	public String prepareDownloadPath(String filePath) {
		return "/download/temp/" + new File(filePath).getName();
	}
}

package com.bravelix.core.develop;

import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.theme.ThemeResourceServlet;
import com.bravelix.core.util.BravelixFile;
import com.bravelix.core.util.BravelixString;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * BRAVELIX Developer Mode. When it is on, theme files are read from an external folder on disk,
 * so they can be edited without rebuilding the plugin. Otherwise the files embedded in the jar
 * are used. The settings are kept by ExternalDevelopmentModeSettings.
 */
public class ExternalDevelopmentMode {
	/** The folder used, inside the Bravelix home folder, when no external location is set. */
	protected static final String DEFAULT_EXTERNAL_FOLDER = "theme-press";

	/** The name of the symbolic link that points at the external folder. */
	protected static final String THEME_DEV_LINK_NAME = "bravelix-theme-dev";

	/**
	 * In developer mode the returned location is a symbolic link, inside the Confluence install
	 * (or the Bravelix home folder when the install cannot be found), that points at the external
	 * folder. The link is made or corrected here. If it cannot be made, the external folder itself
	 * is returned. There is only one external folder, so every module key gives the same location.
	 */
	public static String confluenceInstallFileLocation(String moduleKey) {
		Path link = ensureThemeDevSymLink();
		return (link == null) ? externalFileLocation() : link.toString();
	}

	/**
	 * The URL under which the theme's files are served. In developer mode this is the theme
	 * servlet, which serves the external files; otherwise it is the download path of the embedded
	 * resources of the given theme.
	 */
	public static String directURL(String themeKey) {
		return isDeveloperMode() ? ThemeResourceServlet.renderURL() : ThemeResourceServlet
				.getEmbeddedDirectURL(themeKey);
	}

	/**
	 * The absolute path of the external folder: the stored location, or the folder
	 * "theme-press" in the Bravelix home folder when none is stored. Never null.
	 */
	public static String externalFileLocation() {
		String location = ExternalDevelopmentModeSettings.externalFileLocation();
		File folder = (location == null) ? new File(BravelixFile.getBravelixHomeFolder(),
				DEFAULT_EXTERNAL_FOLDER) : new File(location);
		return folder.getAbsolutePath();
	}

	/** True when the external location is a readable folder that holds at least one file. */
	public static boolean hasValidExternalFiles() {
		File folder = new File(externalFileLocation());
		if (!folder.isDirectory() || !folder.canRead())
			return false;
		String[] names = folder.list();
		return names != null && names.length > 0;
	}

	public static boolean isDeveloperMode() {
		return ExternalDevelopmentModeSettings.developerMode();
	}

	/**
	 * Removes the symbolic link made by confluenceInstallFileLocation. Anything at that place
	 * that is not a symbolic link is left alone.
	 */
	public static synchronized void removeThemeDevSymLink() {
		Path link = themeDevSymLink();
		try {
			if (Files.isSymbolicLink(link)) {
				Files.delete(link);
				BravelixLog.log("Removed developer mode link " + link);
			}
		} catch (IOException ex) {
			BravelixLog.logError("Failed to remove developer mode link " + link, ex);
		}
	}

	/**
	 * Makes sure the link exists and points at the current external folder. Returns the link, or
	 * null when it cannot be made or something other than a link is in its place.
	 */
	private static synchronized Path ensureThemeDevSymLink() {
		Path link = themeDevSymLink();
		Path target = Paths.get(externalFileLocation());
		try {
			if (Files.isSymbolicLink(link)) {
				if (Files.readSymbolicLink(link).equals(target))
					return link;
				Files.delete(link);
			} else if (Files.exists(link)) {
				BravelixLog.logWarning("Developer mode link not made: " + link
						+ " exists and is not a symbolic link");
				return null;
			}
			Files.createSymbolicLink(link, target);
			return link;
		} catch (IOException | UnsupportedOperationException | SecurityException ex) {
			BravelixLog.logError("Failed to link " + link + " to " + target, ex);
			return null;
		}
	}

	/** Where the link lives: the Confluence install, or the Bravelix home folder without one. */
	private static Path themeDevSymLink() {
		String installLocation = Confluence.getConfluenceInstallLocation();
		File folder = BravelixString.isSet(installLocation) ? new File(installLocation)
				: BravelixFile.getBravelixHomeFolder();
		return new File(folder, THEME_DEV_LINK_NAME).toPath();
	}
}

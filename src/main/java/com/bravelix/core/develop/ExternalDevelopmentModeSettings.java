package com.bravelix.core.develop;

import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixBoolean;
import com.bravelix.core.util.BravelixFile;
import com.bravelix.core.util.BravelixString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The settings of BRAVELIX Developer Mode. They are kept in a properties file in the Bravelix
 * home folder, so they survive a restart and can also be edited by hand. The file is read again
 * whenever it has changed on disk. Every change, whether made through a setter or by editing the
 * file, is reported to the registered listeners.
 */
public class ExternalDevelopmentModeSettings {
	protected static final String SETTINGS_FILE_NAME = "developer-mode.properties";

	protected static final String DEVELOPER_MODE = "developerMode";
	protected static final String EXTERNAL_FILE_LOCATION = "externalFileLocation";
	protected static final String CACHES_ENABLED = "cachesEnabled";

	private static final List<BravelixDeveloperSettingsListener> listeners = new CopyOnWriteArrayList<BravelixDeveloperSettingsListener>();

	/** The settings as last read or saved; null until the first read. */
	private static Properties settings;

	/** The settings file, and its modification time, when it was last read or saved. */
	private static File settingsFileRead;

	private static long settingsFileModified;

	/** Registers a listener once. Listeners are held for the life of the class. */
	public static void addListener(BravelixDeveloperSettingsListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	/**
	 * Caches can only be switched off in developer mode. Outside it they are always enabled,
	 * whatever the stored setting says. The stored setting defaults to enabled.
	 */
	public static boolean cachesEnabled() {
		Properties current = currentSettings();
		return !BravelixBoolean.booleanValue(current.getProperty(DEVELOPER_MODE))
				|| BravelixBoolean.booleanValue(current.getProperty(CACHES_ENABLED,
						BravelixBoolean.valueFromBoolean(true)));
	}

	/** Whether developer mode is switched on. Off unless the file says otherwise. */
	static boolean developerMode() {
		return BravelixBoolean.booleanValue(currentSettings().getProperty(DEVELOPER_MODE));
	}

	/** The stored external file location, or null when none is set. */
	static String externalFileLocation() {
		return BravelixString.trimToNull(currentSettings().getProperty(EXTERNAL_FILE_LOCATION));
	}

	public static void setCachesEnabled(boolean enabled) {
		change(CACHES_ENABLED, BravelixBoolean.valueFromBoolean(enabled));
	}

	public static void setDeveloperMode(boolean developerMode) {
		change(DEVELOPER_MODE, BravelixBoolean.valueFromBoolean(developerMode));
	}

	/** A null or blank location removes the setting. */
	public static void setExternalFileLocation(String location) {
		change(EXTERNAL_FILE_LOCATION, BravelixString.trimToNull(location));
	}

	/**
	 * Stores one setting, saves the file and tells the listeners. Setting a value that is already
	 * stored does nothing. A failed save is logged and the new value is kept in memory.
	 */
	private static void change(String key, String value) {
		synchronized (ExternalDevelopmentModeSettings.class) {
			reloadIfModified();
			if (BravelixString.equal(settings.getProperty(key), value))
				return;
			Properties changed = new Properties();
			changed.putAll(settings);
			if (value == null)
				changed.remove(key);
			else
				changed.setProperty(key, value);
			settings = changed;
			save();
		}
		notifyListeners();
	}

	/** The current settings, read again first when the file has changed on disk. */
	private static Properties currentSettings() {
		boolean changed;
		Properties current;
		synchronized (ExternalDevelopmentModeSettings.class) {
			changed = reloadIfModified();
			current = settings;
		}
		if (changed)
			notifyListeners();
		return current;
	}

	private static void notifyListeners() {
		for (BravelixDeveloperSettingsListener listener : listeners) {
			try {
				listener.externalDevelopmentModeSettingsChanged();
			} catch (RuntimeException ex) {
				BravelixLog.logError("Developer mode settings listener failed", ex);
			}
		}
	}

	/**
	 * Reads the file when it has not been read yet or its modification time has changed. Returns
	 * true when a read replaced earlier settings with different ones. Callers hold the class lock.
	 */
	private static boolean reloadIfModified() {
		File file = settingsFile();
		if (file == null) {
			// No home folder to read from yet: developer mode stays off.
			if (settings == null)
				settings = new Properties();
			return false;
		}
		long modified = file.lastModified();
		if (settings != null && modified == settingsFileModified && file.equals(settingsFileRead))
			return false;
		Properties loaded = BravelixFile.readProperties(file);
		boolean changed = settings != null && !loaded.equals(settings);
		settings = loaded;
		settingsFileRead = file;
		settingsFileModified = modified;
		return changed;
	}

	/** Callers hold the class lock. */
	private static void save() {
		File file = settingsFile();
		if (file == null) {
			BravelixLog.logError("Developer mode settings could not be saved: no Bravelix home folder");
			return;
		}
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF8")) {
			settings.store(writer, "BRAVELIX Developer Mode");
		} catch (IOException ex) {
			BravelixLog.logError("Failed to save developer mode settings: " + file.getAbsolutePath(), ex);
		}
		settingsFileRead = file;
		settingsFileModified = file.lastModified();
	}

	/**
	 * The settings file in the Bravelix home folder, or null while the Confluence home cannot be
	 * found (for example before the container has started).
	 */
	private static File settingsFile() {
		try {
			return BravelixFile.getBravelixFile(SETTINGS_FILE_NAME);
		} catch (RuntimeException ex) {
			BravelixLog.logDebug("No Bravelix home folder for the developer mode settings: " + ex);
			return null;
		}
	}
}

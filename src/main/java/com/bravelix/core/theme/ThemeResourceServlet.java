/*
 * Finds theme resource files and the URLs used to reach them, reading from a developer's external
 * location when ExternalDevelopmentMode is on and otherwise from resources inside the plugin jar.
 * Embedded locations come from the theme's module descriptor: getThemeDescriptor finds the theme
 * by complete key, getThemeResourceDescriptor picks a resource by exact name, and
 * getEmbeddedFileLocation strips a trailing slash from its location. The static parseFileLocation
 * field caches the class-path directory that themeResource and themeResources use outside
 * developer mode. parseFileLocation(String) fills that cache, getParseFileLocation fills it on
 * demand, and the static listener clears it whenever the developer settings change.
 */
package com.bravelix.core.theme;

import com.atlassian.confluence.plugin.descriptor.ThemeModuleDescriptor;
import com.atlassian.core.util.ClassLoaderUtils;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.elements.ResourceDescriptor;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.develop.BravelixDeveloperSettingsListener;
import com.bravelix.core.develop.ExternalDevelopmentMode;
import com.bravelix.core.develop.ExternalDevelopmentModeSettings;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServlet;

import org.apache.commons.collections.EnumerationUtils;

/**
 * The ThemeResourceServlet provides access to resource files. The resource files
 * can come either from the development location or from the embedded resources
 * within the jar file.
 */
public class ThemeResourceServlet extends HttpServlet {
    static
    {
        // Clears the cached location on every settings change, so the next non-developer read
        // recomputes it instead of using a path chosen under the old mode.
        ExternalDevelopmentModeSettings.addListener(new BravelixDeveloperSettingsListener() {
            @Override
            public void externalDevelopmentModeSettingsChanged() {
                parseFileLocation = null;
            }
        });
    }

    public static final String THEME_KEY = "com.bravelix.themepress:theme-base";
    public static final String THEME_MODULE_KEY = "theme-base";

    protected static final String THEME_RESOURCE_DESCRIPTOR_TAG = "theme-press/";
    protected static final String BUILT_IN_THEMES_RESOURCE_DESCRIPTOR_TAG = "themes/";
    protected static final String RENDER_SERVLET_PATH = "/plugins/servlet/themepress";

    /**
     * Has no initializer, so its place after the static block does not reset the listener's work;
     * a null value means "recompute on next use".
     */
    protected static String parseFileLocation;

    public static String getEmbeddedDirectURL(String aThemeKey) {
        // With context path "/wiki" and key "a:b" this yields
        // "/wiki/download/resources/a:b/theme-press".
        return Confluence.getContextPath() + "/download/resources/" + aThemeKey + "/"
                + "theme-press";
    }

    public static String directURL() {
        return ExternalDevelopmentMode.directURL(THEME_KEY);
    }

    protected static String externalFileLocation() {
        if (ExternalDevelopmentMode.isDeveloperMode()) {
            return ExternalDevelopmentMode.externalFileLocation();
        } else {
            return getEmbeddedFileLocation(THEME_KEY);
        }
    }

    protected static String getEmbeddedFileLocation(String moduleKey) {
        String embeddedResourceDirectory = getThemeResourceDescriptorLocation(moduleKey);

        // Strip trailing / or \ character
        if (embeddedResourceDirectory.endsWith("/") || embeddedResourceDirectory.endsWith("\\")) {
            embeddedResourceDirectory = embeddedResourceDirectory.substring(0,
                    Math.max(0, embeddedResourceDirectory.length() - 1));
        }
        return embeddedResourceDirectory;
    }

    private static String getParseFileLocation() {
        // Copies the shared field once, so a listener clearing it between the null test and the
        // return cannot cause null to be returned.
        String location = parseFileLocation;
        return location == null ? parseFileLocation(THEME_KEY) : location;
    }

    public static String getPluginResource(String aFilename) {
        String location = getEmbeddedFileLocation(THEME_KEY);
        // A null filename returns the directory itself; otherwise the name is joined with "/", so
        // "a.css" gives "<location>/a.css".
        return aFilename == null ? location : (location + "/" + aFilename);
    }

    public static String getServerFileLocation(String aFilename) {
        String location = externalFileLocation();
        return aFilename == null ? location : (location + "/" + aFilename);
    }

    protected static ThemeModuleDescriptor getThemeDescriptor(String aThemeKey) {
        // Linear scan of every available theme descriptor; the first whose complete key matches
        // exactly wins, and null means no theme has that key.
        for (Iterator descriptorsIt = Confluence.getThemeManager().getAvailableThemeDescriptors().iterator(); descriptorsIt
                .hasNext();) {
            ThemeModuleDescriptor descriptor = (ThemeModuleDescriptor) descriptorsIt.next();
            if (descriptor.getCompleteKey().equals(aThemeKey)) {
                return descriptor;
            }
        }
        return null;
    }

    protected static ResourceDescriptor getThemeResourceDescriptor(String aThemeKey) {
        return getThemeResourceDescriptor(aThemeKey, THEME_RESOURCE_DESCRIPTOR_TAG);
    }

    protected static ResourceDescriptor getThemeResourceDescriptor(String aThemeKey, String resourceName) {
        ThemeModuleDescriptor themeDescriptor = getThemeDescriptor(aThemeKey);
        if (themeDescriptor == null) {
            return null;
        }
        for (Iterator resourceDescriptorsIt = themeDescriptor.getResourceDescriptors().iterator(); resourceDescriptorsIt
                .hasNext();) {
            ResourceDescriptor resourceDescriptor = (ResourceDescriptor) resourceDescriptorsIt.next();
            // Compares resource names exactly, trailing slash included, so "theme-press/" does not
            // match "theme-press".
            if (resourceDescriptor.getName().equals(resourceName)) {
                return resourceDescriptor;
            }
        }
        return null;
    }

    protected static String getThemeResourceDescriptorLocation(String moduleKey) {
        if (!THEME_KEY.equals(moduleKey)) {
            // Keys other than the base theme key are returned unchanged and used as the location
            // itself.
            return moduleKey;
        }
        ResourceDescriptor resourceDescriptor = getThemeResourceDescriptor(moduleKey);
        if (resourceDescriptor == null) {
            return "";
        }
        return resourceDescriptor.getLocation();
    }

    protected static String getThemeResourceLocation() {
        // Reads the "themes/" resource of the base theme, which holds the built-in themes, and
        // returns "" when no descriptor has that name.
        ResourceDescriptor resourceDescriptor = getThemeResourceDescriptor(THEME_KEY, BUILT_IN_THEMES_RESOURCE_DESCRIPTOR_TAG);
        if (resourceDescriptor == null) {
            return "";
        }
        return resourceDescriptor.getLocation();
    }

    public static Plugin getZenPlugin() {
        return getThemeDescriptor(THEME_KEY).getPlugin();
    }

    public static Date getZenPluginLoaded() {
        return getZenPlugin().getDateLoaded();
    }

    /**
     * Every call computes the location afresh and returns the one it computed. The result also
     * becomes the value themeResource and themeResources use outside developer mode.
     */
    public static String parseFileLocation(String moduleKey) {
        // Developer mode asks ExternalDevelopmentMode for the install location of the module;
        // otherwise the embedded location from the descriptor is used.
        String location = ExternalDevelopmentMode.isDeveloperMode() ? ExternalDevelopmentMode
                .confluenceInstallFileLocation(moduleKey) : getEmbeddedFileLocation(moduleKey);
        parseFileLocation = location;
        return location;
    }

    public static String renderURL() {
        return Confluence.getContextPath() + RENDER_SERVLET_PATH;
    }

    /**
     * Get the file in an {@link InputStream} for the given <code>aFilename</code>.
     * The file is found based on the {@link ExternalDevelopmentMode} setting.
     *
     * @param aFilename the filename to read
     * @return the {@link InputStream} to the file
     * @throws java.io.FileNotFoundException
     */
    public static InputStream themeResource(String aFilename) throws FileNotFoundException {
        if (ExternalDevelopmentMode.isDeveloperMode()) {
            // Opens the file on disk, so a missing file throws FileNotFoundException rather than
            // yielding no stream.
            return new FileInputStream(new File(getServerFileLocation(aFilename)));
        } else {
            // Outside developer mode the file is looked up on the class path under the cached
            // parse location.
            return ClassLoaderUtils.getResourceAsStream(getParseFileLocation() + "/" + aFilename, ThemeResourceServlet.class);
        }
    }

    /**
     * Get the file in an {@link InputStream} for the given <code>aFilename</code> from the JAR.
     * This is used to access built-in themes.
     *
     * @param aFilename the filename to read
     * @return the {@link InputStream} to the file
     * @throws java.io.FileNotFoundException
     */
    public static InputStream themeResourceFromJar(String aFilename) throws FileNotFoundException {
        return ClassLoaderUtils.getResourceAsStream(getThemeResourceLocation() + "/" + aFilename, ThemeResourceServlet.class);
    }

    public static String themeResourceTextContents(String aFilename) {
        try {
            // FileNotFoundException is a kind of IOException, so a missing file is also logged and
            // turned into an empty string.
            return BravelixFile.readInputStream(themeResource(aFilename));
        } catch (IOException ex) {
            BravelixLog.logError("Failed to read theme resource file: " + aFilename, ex);
            return "";
        }
    }

    public static List themeResources(String aLocation) throws IOException {
        if (ExternalDevelopmentMode.isDeveloperMode()) {
            File dir = new File(getServerFileLocation(aLocation));
            // Returns File objects from the directory listing, in whatever order File.listFiles
            // gives, or an empty list when the path is not a directory.
            return dir.isDirectory() ? Arrays.asList(dir.listFiles()) : new ArrayList();
        } else {
            // Outside developer mode the list holds whatever the class loader's resource
            // enumeration yields for that path, not File objects.
            Enumeration resources = ClassLoaderUtils.getResources(getParseFileLocation() + "/" + aLocation, ThemeResourceServlet.class);
            return EnumerationUtils.toList(resources);
        }
    }
}

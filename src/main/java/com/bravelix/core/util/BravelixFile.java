/*
 * Static helpers for files in a Confluence plugin: reading files and streams into strings, line
 * lists, bytes or Properties, writing strings, lines and streams out, copying and deleting folder
 * trees, and naming files by extension. Plugin files live in a folder named by
 * BRAVELIX_HOME_FOLDER inside the Confluence home, and getBravelixHomeFolder creates that folder
 * when it is asked for. Most readers go through readBuffer or readInputStreamUTF8Lines, which
 * close the reader they are given. copy and writeURL go through writeInputStream, which closes its
 * input stream. prepareDownloadPath turns a file path into a "/download/" path relative to the
 * Confluence home, and allowUserToDownload registers that path with the gatekeeper.
 */
package com.bravelix.core.util;

import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.CRC32;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.HiddenFileFilter;

public class BravelixFile {
	/**
	 * Name of the subfolder of the Confluence home that getBravelixHomeFolder and getBravelixFile
	 * resolve against.
	 */
	protected static final String BRAVELIX_HOME_FOLDER = "bravelix";

	/**
	 * Adds a gatekeeper key pairing the file's "/download/" path with the current Confluence user;
	 * prepareDownloadPath can throw IOException while it makes paths canonical.
	 */
	public static void allowUserToDownload(File aFile) throws IOException {
		Confluence.getGateKeeper().addKey(
				prepareDownloadPath(aFile.getPath()),
				Confluence.getConfluenceUser());
	}

	public static void copy(File anOldFile, File aNewFile)
			throws FileNotFoundException, IOException {
		// A missing source is skipped without any error.
		if (!anOldFile.exists())
			return;
		// Directories are recreated at the target and their visible children are copied
		// recursively, so hidden files and folders are left out. For a plain file the target's
		// parent must already exist, or FileOutputStream throws FileNotFoundException.
		if (anOldFile.isDirectory()) {
			BravelixFile.ensurePathExists(aNewFile);
			File[] children = anOldFile.listFiles((java.io.FileFilter) HiddenFileFilter.VISIBLE);
			for (File child : children) {
				BravelixFile.copy(child, new File(aNewFile, child.getName()));
			}
		} else {
			// writeInputStream closes this stream and replaces the target rather than appending to
			// it.
			BufferedInputStream source = new BufferedInputStream(
					new FileInputStream(anOldFile));
			writeInputStream(source, aNewFile);
		}
	}

	/**
	 * mkdirs also creates any missing parent folders, and a folder that already exists is left as
	 * it is.
	 */
	public static void ensurePathExists(File aFolder) throws IOException {
		synchronized (aFolder.getAbsolutePath()) {
			aFolder.mkdirs();
		}
	}

	public static void ensurePathExists(String directory) throws IOException {
		ensurePathExists(new File(directory));
	}

	public static String fileExtension(File aFile) {
		return fileExtension(aFile.getName());
	}

	/**
	 * Takes the text after the last dot anywhere in the string: "a.tar.gz" gives "gz", "README"
	 * gives "" and ".bashrc" gives "bashrc". In a full path a dot in a folder name counts too; the
	 * File overload passes only the name, which avoids that.
	 */
	public static String fileExtension(String aFilePath) {
		int i = aFilePath.lastIndexOf(".");
		return (i == -1) ? "" : aFilePath.substring(i + 1);
	}

	public static String fileWithExtension(File aFile, String desiredExtension) {
		return fileWithExtension(aFile.getName(), desiredExtension);
	}

	/**
	 * Replaces only the last extension: ("a.tar.gz", "zip") gives "a.tar.zip", and ("README",
	 * "txt") gives "README.txt".
	 */
	public static String fileWithExtension(String aFileName, String desiredExtension) {
		String filenameRoot = nameWithoutExtension(aFileName);
		return filenameRoot + "." + desiredExtension;
	}

	/**
	 * Runs on every getBravelixFile call, so each lookup makes sure the folder exists. A failure
	 * is only logged, and the folder is still returned.
	 */
	public static File getBravelixHomeFolder() {
		File homeFolder = new File(Confluence.getConfluenceHome(),
				BRAVELIX_HOME_FOLDER);
		try {
			ensurePathExists(homeFolder);
		} catch (IOException e) {
			BravelixLog.logError("Unable to create Bravelix Theme Press "
					+ "configuration directory: " + homeFolder, e);
		}
		return homeFolder;
	}

	/**
	 * Returns the file of the given name inside the Bravelix home folder. The
	 * home folder is created first if it does not exist.
	 */
	public static File getBravelixFile(String aName) {
		return new File(getBravelixHomeFolder(), aName);
	}

	/** Calculate a simple CRC (checksum) for the content of a file. */
	public static long getCheckSum(File aFile) throws IOException {
		// The whole file is read into memory first. The CRC32 value fits in 32 bits, so the
		// returned long is never negative.
		CRC32 checksum = new CRC32();
		checksum.update(readBytes(aFile));
		return checksum.getValue();
	}

	public static String getConfluenceTempDirectoryPath() {
		// Uses the folder Confluence saves multipart uploads to, read from the bootstrap property
		// "webwork.multipart.saveDir".
		return Confluence.getBootstrapManager().getFilePathProperty(
				"webwork.multipart.saveDir");
	}

	public static File getConfluenceTempDirectoryPath(String aFilePath) {
		return new File(getConfluenceTempDirectoryPath(), aFilePath);
	}

	public static boolean isImage(File aFile) {
		return isImage(aFile.getName());
	}

	/**
	 * Null or blank names give false. The suffix test ignores case, so "Logo.PNG" counts as an
	 * image, and only the four listed suffixes are recognised.
	 */
	public static boolean isImage(String aFileName) {
		if (!BravelixString.isSet(aFileName))
			return false;
		aFileName = aFileName.toLowerCase();
		return aFileName.endsWith(".png") || aFileName.endsWith(".gif")
				|| aFileName.endsWith(".jpg") || aFileName.endsWith(".jpeg");
	}

	/**
	 * Follows the same rules as isImage with the three listed video suffixes, so "clip.WebM" gives
	 * true.
	 */
	public static boolean isVideo(String aFileName) {
		if (!BravelixString.isSet(aFileName))
			return false;
		aFileName = aFileName.toLowerCase();
		return aFileName.endsWith(".mp4") || aFileName.endsWith(".webm")
				|| aFileName.endsWith(".ogg");
	}

	public static String nameWithoutExtension(File aFile) {
		return nameWithoutExtension(aFile.getName());
	}

	/**
	 * Cuts at the last dot, so "a.tar.gz" gives "a.tar"; a name without a dot comes back
	 * unchanged.
	 */
	public static String nameWithoutExtension(String aFileName) {
		int i = aFileName.lastIndexOf(".");
		return (i == -1) ? aFileName : aFileName.substring(0, i);
	}

	public static String prepareDownloadPath(String afilePath)
			throws IOException {
		// If the file lies outside the root, this original non-canonical path is kept and only its
		// slashes are normalised.
		String rootPart = afilePath;
		String rootDirectory = new File(Confluence.getConfluenceHome())
				.getCanonicalPath();
		// From Confluence 5.5 on, when a cluster home is configured, paths are made relative to
		// the node's local home instead of the Confluence home.
		if (Confluence.isConfluenceVersionAtLeast("5.5")) {
			Object clusterHome = Confluence.getBootstrapManager().getProperty(
					"confluence.cluster.home");
			if (clusterHome != null) {
				rootDirectory = Confluence.getBootstrapManager().getLocalHome()
						.getCanonicalPath();
			}
		}
		final String canonicalFilePath = new File(afilePath).getCanonicalPath();
		// The root matches only at the start and followed by a separator, which the "+ 1" then
		// skips. For example, "/h/conf/x/y" with root "/h/conf" gives "x/y".
		final int indexOfRootDirectory = canonicalFilePath.startsWith(rootDirectory + File.separator) ? 0 : -1;
		if (indexOfRootDirectory != -1) {
			/* strip the root part of the path */
			rootPart = canonicalFilePath.substring(indexOfRootDirectory
					+ rootDirectory.length() + 1);
		}
		// Backslashes become forward slashes, so the Windows path "x\y" gives "/download/x/y".
		rootPart = rootPart.replaceAll("\\\\", "/");
		return "/download/" + rootPart;
	}

	/**
	 * Appends "\n" after every line, including the last, so "a\r\nb" gives "a\nb\n". The reader is
	 * always closed, which also closes the caller's underlying stream.
	 */
	public static String readBuffer(BufferedReader reader) throws IOException {
		String readLine;
		StringBuffer readBuffer = new StringBuffer();
		try {
			while ((readLine = reader.readLine()) != null)
				readBuffer.append(readLine + "\n");
		} catch (IOException ex) {
			throw (ex);
		} finally {
			reader.close();
		}
		return readBuffer.toString();
	}

	/**
	 * A null file raises IOException instead of NullPointerException, and the file is loaded fully
	 * into memory.
	 */
	public static byte[] readBytes(File aFile) throws IOException {
		if (aFile == null) {
			throw new IOException("No file to read.");
		}
		try (FileInputStream inputStream = new FileInputStream(aFile)) {
			return IOUtils.toByteArray(inputStream);
		}
	}

	/**
	 * A missing file gives an empty string. FileReader decodes with the platform default charset,
	 * unlike readFileUTF8.
	 */
	public static String readFile(File aFile) throws IOException {
		return (aFile.exists()) ? readBuffer(new BufferedReader(new FileReader(
				aFile))) : "";
	}

	public static String readFile(String aFilePath) throws IOException {
		return readFile(new File(aFilePath));
	}

	public static String readFileUTF8(File aFile) throws IOException {
		return (aFile.exists()) ? readBuffer(new BufferedReader(
				new InputStreamReader(new FileInputStream(aFile), "UTF8"))) : "";
	}

	public static String readFileUTF8(String aFilePath) throws IOException {
		return readFileUTF8(new File(aFilePath));
	}

	/**
	 * A missing file gives an empty list. Line terminators are dropped, and
	 * readInputStreamUTF8Lines closes the stream.
	 */
	public static List<String> readFileUTF8Lines(File aFile)
			throws IOException {
		return (aFile.exists()) ? readInputStreamUTF8Lines(new FileInputStream(
				aFile)) : new ArrayList<String>();
	}

	public static List<String> readInputStreamUTF8Lines(
			InputStream inputStream) throws IOException {
		List<String> lines = new ArrayList<String>();
		BufferedReader in = new BufferedReader(new InputStreamReader(
				inputStream, "UTF8"));
		try {
			String line;
			while ((line = in.readLine()) != null)
				lines.add(line);
		} catch (IOException ex) {
			throw (ex);
		} finally {
			in.close();
		}
		return lines;
	}

	public static String readInputStream(InputStream inputStream)
			throws IOException {
		// Decodes with the platform default charset, and readBuffer closes the stream.
		return readBuffer(new BufferedReader(new InputStreamReader(inputStream)));
	}

	public static String readInputStreamUTF8(InputStream inputStream)
			throws IOException {
		return readBuffer(new BufferedReader(new InputStreamReader(inputStream,
				"UTF8")));
	}

	/**
	 * A missing file gives empty properties. Any read or parse error is logged instead of thrown,
	 * so a Properties object always comes back.
	 */
	public static Properties readProperties(File aFile) {
		Properties properties = new Properties();
		if (aFile.exists()) {
			try (InputStreamReader reader = new InputStreamReader(
					new FileInputStream(aFile), "UTF8")) {
				properties.load(reader);
			} catch (Exception ex) {
				BravelixLog.logError("Failed to process domain theme "
						+ "override properties: " + aFile.getAbsolutePath(), ex);
			}
		}
		return properties;
	}

	public static void removeFile(File aFile) {
		// A file named "." or ".." is ignored, so such a path never deletes the current or parent
		// folder.
		if (aFile.getName().equals(".") || aFile.getName().equals(".."))
			return;
		// A directory's children must be deleted first, because File.delete fails on a non-empty
		// directory; a link to a directory is deleted as a link. Failures to delete are ignored.
		if (aFile.isDirectory() && !Files.isSymbolicLink(aFile.toPath())) {
			for (File file : aFile.listFiles())
				removeFile(file);
		}
		aFile.delete();
	}

	public static String separator() {
		return System.getProperty("file.separator");
	}

	public static void write(String data, File outputFile) throws IOException {
		write(data, outputFile, false);
	}

	public static void write(String data, File outputFile, boolean append)
			throws IOException {
		// Uses the platform default charset. The writer is closed even if write throws.
		FileWriter writer = new FileWriter(outputFile, append);
		try {
			writer.write(data);
			writer.flush();
		} finally {
			writer.close();
		}
	}

	/**
	 * Replaces any existing content, and closing the writer also closes outputStream.
	 */
	public static void writeFileUTF8(String data, File outputFile)
			throws IOException {
		FileOutputStream outputStream = new FileOutputStream(outputFile);
		Writer writer = new OutputStreamWriter(outputStream, "UTF8");
		try {
			writer.write(data);
			writer.flush();
		} finally {
			writer.close();
		}
	}

	/**
	 * newLine writes the platform line separator after every line, including the last; an empty
	 * list leaves an empty file.
	 */
	public static void writeFileUTF8Lines(List<String> lines, File outputFile)
			throws IOException {
		FileOutputStream outputStream = new FileOutputStream(outputFile);
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
				outputStream, "UTF8"));
		try {
			for (String line : lines) {
				writer.write(line);
				writer.newLine();
			}
			writer.flush();
		} finally {
			writer.close();
		}
	}

	public static void writeInputStream(InputStream inputStream, File outputFile)
			throws IOException {
		writeInputStream(inputStream, outputFile, false);
	}

	public static void writeInputStream(InputStream inputStream,
			File outputFile, boolean append) throws IOException {
		// A null stream is reported with the target path in the message.
		if (inputStream == null)
			throw new IOException("No input stream provided to write to file: "
					+ outputFile.getPath());
		// Both streams are closed here, including the caller's input stream. Data is copied 1024
		// bytes at a time, and append chooses between extending and replacing the file.
		try (InputStream input = inputStream;
				FileOutputStream outputStream = new FileOutputStream(outputFile, append)) {
			byte[] buffer = new byte[1024];
			for (int size; (size = input.read(buffer)) != -1;)
				outputStream.write(buffer, 0, size);
			outputStream.flush();
		}
	}

	public static void writeURL(String aURL, File outputFile)
			throws IOException {
		// A malformed URL throws MalformedURLException, which is an IOException. The response body
		// goes to the file through writeInputStream, which closes the connection stream.
		URL url = new URL(aURL);
		URLConnection connection = url.openConnection();
		writeInputStream(connection.getInputStream(), outputFile);
	}
}

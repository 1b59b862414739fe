/*
 * Manages the html folder inside the cache directory: it extracts a zip archive stored under a
 * cache key into the folder, resolves page paths inside it, and wipes it. Each method fetches the
 * CacheManager singleton, so CacheManager.init must have run first. Extraction deletes the old
 * folder before writing, so pages from an earlier archive don't mix with a new one.
 */
package altenor.obfuscated.cache;

import altenor.obfuscated.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class HtmlCacheUtils {

	public static void clearHtmlCache() {

		CacheManager cacheManager = CacheManager.getInstance();
		File htmlDir = cacheManager.getHtmlDir();
		if (htmlDir.exists()) {
			FileUtils.deleteRecursively(htmlDir);
		}
	}

	public static boolean unzipHtml(String key) {
		boolean success = false;
		CacheManager cacheManager = CacheManager.getInstance();
		File htmlDir = cacheManager.getHtmlDir();

		InputStream input = cacheManager.openInputStream(key);
		// Extraction goes ahead only when the archive opened and any old folder was fully deleted;
		// otherwise the method returns false and leaves the folder alone.
		if (input != null && (!htmlDir.exists() || FileUtils.deleteRecursively(htmlDir))) {
			// mkdir is enough here because init already created the parent cache directory.
			htmlDir.mkdir();

			ZipInputStream zis = new ZipInputStream(input);
			byte[] buffer = new byte[4096];

			try {
				// The canonical form resolves ".." and links, so the containment check below
				// compares real locations.
				String basePath = htmlDir.getCanonicalPath();
				while (true) {
					ZipEntry entry = zis.getNextEntry();
					if (entry == null) {
						break;
					}

					File file = new File(htmlDir, entry.getName());
					// reject entries that would be written outside the html directory
					String filePath = file.getCanonicalPath();
					// Adding the separator to the base keeps a sibling such as "html2" from
					// passing the prefix test.
					if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
						throw new IOException("Zip entry outside of target directory: " + entry.getName());
					}
					// The folder that will hold the entry must exist before the file is written.
					File directory = file.isDirectory() ? file : file.getParentFile();

					if (!directory.isDirectory() && !directory.mkdirs()) {
						throw new FileNotFoundException("Failed to ensure directory: " + directory.getAbsolutePath());
					}

					if (!entry.isDirectory()) {
						OutputStream fout = new FileOutputStream(file);
						try {
							int count;
							// read returns -1 at the end of the current entry, not of the whole
							// archive, so each file gets only its own bytes.
							while ((count = zis.read(buffer)) != -1) {
								fout.write(buffer, 0, count);
							}
						} finally {
							fout.close();
						}
					}
				}

				// This line is reached only after every entry was extracted; any IOException, a
				// rejected entry included, leaves success false and keeps the files already
				// written.
				success = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					// Closing the zip stream also closes the cache input stream it wraps.
					zis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return success;
	}

	public static String getHtmlPath(String url) {
		CacheManager cacheManager = CacheManager.getInstance();
		File htmlDir = cacheManager.getHtmlDir();

		// The url is taken as a path relative to the html folder, and the file's existence is not
		// checked.
		File page = new File(htmlDir, url);
		return page.getAbsolutePath();
	}
}

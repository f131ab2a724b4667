/*
 * Checks that FileHandler copies a folder tree into a destination and deletes it again, and how
 * resolvePath expands the @config.dir and @user.home variables, turns backslashes into slashes and
 * drops ".." steps.
 */
package com.ibm.ut.common.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.ut.common.connector.PlatformConnector;
import com.ibm.ut.common.testhost.HostRunner;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class FileHandlerTest {

	@Test
	public void copiesAndDeletesAFolderTree() throws Exception {
		File src = new File("target/files/books");
		new File(src, "a/b").mkdirs();
		Files.writeString(new File(src, "a/b/page.html").toPath(), "café");
		Files.writeString(new File(src, "top.txt").toPath(), "top");
		File dest = new File("target/files/copy");
		// The copy puts the source folder itself inside dest, so files land under "books/".
		FileHandler.copy(src, dest);
		assertEquals("café", Files.readString(new File(dest, "books/a/b/page.html").toPath()));
		assertEquals("top", Files.readString(new File(dest, "books/top.txt").toPath()));
		// delete removes the whole tree, the dest folder included.
		FileHandler.delete(dest);
		assertFalse(dest.exists());
	}

	@Test
	public void resolvePathReplacesVariablesBackslashesAndParentSteps() {
		String config = PlatformConnector.getConfigurationLocation();
		// @config.dir expands to the configuration location, which already ends with a separator.
		assertEquals(config + "ic/site.xml", FileHandler.resolvePath("@config.dir/ic/site.xml"));
		assertEquals(System.getProperty("user.home") + "/docs", FileHandler.resolvePath("@user.home\\docs"));
		// Backslashes become slashes, and ".." removes "b", which gives "/a/c/d".
		assertEquals("/a/c/d", FileHandler.resolvePath("/a/b/../c\\d"));
	}
}

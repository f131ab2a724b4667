/*
 * Drives AccessManager's user store, held in the OSGi UserAdmin service, through creation,
 * password checks, group membership, edits, removal and JSON import and export. Before each test
 * the store is emptied and the default admin is added back, so each test starts with one user,
 * warupdateadmin, in WAR_ADMINS. Users are found by their name property and keep a uid property
 * that edits must not change. Several tests check that removals and edits never leave the store
 * without an admin or promote the wrong user.
 */
package com.ibm.ut.common.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.ccl.ut.parser.json.JSONElement;
import com.ibm.ccl.ut.parser.json.JSONParser;
import com.ibm.ut.common.testhost.HostRunner;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.service.useradmin.Group;
import org.osgi.service.useradmin.Role;
import org.osgi.service.useradmin.User;

@RunWith(HostRunner.class)
public class AccessManagerTest {

	/**
	 * Parses the text as UTF-8 into the JSON tree that the JSON-taking AccessManager methods read.
	 */
	private static JSONElement json(String text) throws Exception {
		return new JSONParser().parse(new ByteArrayInputStream(text.getBytes("UTF-8")));
	}

	/**
	 * Reads the uid property of the user whose name property matches; with no such user getUser
	 * gives null and this throws NullPointerException, so call it only for users that exist.
	 */
	private static String uid(String name) {
		return (String) AccessManager.getUserAdminService().getUser("name", name).getProperties().get("uid");
	}

	/**
	 * Runs before each test; removing first and then adding gives a single default admin, whatever
	 * the previous test left behind.
	 */
	@Before
	public void onlyTheDefaultAdmin() throws Exception {
		AccessManager.removeAllUsers();
		AccessManager.addDefaultUser();
	}

	@Test
	public void contributedGroupsAndTheDefaultAdminExist() {
		assertTrue(AccessManager.getUserAdminService().getRole("writers") instanceof Group);
		List users = AccessManager.getUsers();
		assertEquals(1, users.size());
		assertEquals("warupdateadmin", ((User) users.get(0)).getName());
		assertTrue(AccessManager.isMember("warupdateadmin", AccessManager.WAR_ADMINS));
	}

	@Test
	public void createValidateAndMembership() throws Exception {
		// The password holds a non-ASCII character, and the stored credential must not be the
		// plain text.
		User alice = AccessManager.createUser("alice", "pässwort", new String[] { "writers" });
		assertNotEquals("pässwort", alice.getCredentials().get("password"));
		try {
			// A second user with an existing name is refused with USER_EXIST, whatever its
			// password or groups.
			AccessManager.createUser("alice", "other", new String[0]);
			fail();
		} catch (AuthException e) {
			assertEquals(AuthException.USER_EXIST, e.getMessage());
		}
		assertTrue(AccessManager.validate("alice", "pässwort"));
		assertFalse(AccessManager.validate("alice", "other"));
		assertFalse(AccessManager.validate("nobody", "pw"));
		assertTrue(AccessManager.isMember("alice", "writers"));
		assertFalse(AccessManager.isMember("alice", AccessManager.WAR_ADMINS));
		assertFalse(AccessManager.isMember("alice", "no-such-group"));
		// A null user name is answered with false rather than an exception.
		assertFalse(AccessManager.isMember((String) null, "writers"));
	}

	@Test
	public void editReplacesNamePasswordAndGroupsAndAnEmptyPasswordKeepsTheOld() throws Exception {
		AccessManager.createUser("bob", "pw", new String[] { "writers" });
		String uid = uid("bob");
		// Arguments are old name, new name, new password and the complete group list; writers is
		// not listed, so that membership is dropped while the uid stays the same.
		AccessManager.editUser("bob", "robert", "pw2", new String[] { AccessManager.WAR_ADMINS });
		assertTrue(AccessManager.validate("robert", "pw2"));
		assertNull(AccessManager.getUserAdminService().getUser("name", "bob"));
		assertTrue(AccessManager.isMember("robert", AccessManager.WAR_ADMINS));
		assertFalse(AccessManager.isMember("robert", "writers"));
		assertEquals(uid, uid("robert"));

		// The JSON form finds the user by uid; an empty xword keeps the current password pw2, and
		// the writers_group and waradmins_group flags set each membership.
		AccessManager.editUser(json("{\"items\":[{\"name\":\"rob\",\"uid\":\"" + uid + "\",\"xword\":\"\","
				+ "\"writers_group\":true,\"waradmins_group\":false}]}"));
		assertTrue(AccessManager.validate("rob", "pw2"));
		assertTrue(AccessManager.isMember("rob", "writers"));
		assertFalse(AccessManager.isMember("rob", AccessManager.WAR_ADMINS));
	}

	@Test
	public void editingTheOnlyAdminMakesNoOtherUserAdmin() throws Exception {
		AccessManager.createUser("carol", "pw", new String[0]);
		// Renaming the sole admin keeps it in WAR_ADMINS and must not promote carol.
		AccessManager.editUser("warupdateadmin", "boss", "pw", new String[] { AccessManager.WAR_ADMINS });
		assertTrue(AccessManager.isMember("boss", AccessManager.WAR_ADMINS));
		assertFalse(AccessManager.isMember("carol", AccessManager.WAR_ADMINS));
	}

	@Test
	public void removeByNameOrUidAlwaysLeavesAnAdmin() throws Exception {
		AccessManager.createUser("carol", "pw", new String[0]);
		// Removing the only admin while carol exists makes carol an admin; removing carol in turn
		// leaves no user, and the default admin comes back.
		AccessManager.removeUser("warupdateadmin");
		assertTrue(AccessManager.isMember("carol", AccessManager.WAR_ADMINS));
		AccessManager.removeUserById(uid("carol"));
		List users = AccessManager.getUsers();
		assertEquals(1, users.size());
		assertEquals("warupdateadmin", ((Role) users.get(0)).getName());
		assertTrue(AccessManager.isMember("warupdateadmin", AccessManager.WAR_ADMINS));
	}

	@Test
	public void usersFromAndToJson() throws Exception {
		AccessManager.createUser("old", "pw", new String[0]);
		// fromJSON replaces the whole store, default admin included, with the listed items: the
		// name comes from title, the password from xword, and groups from a groups string; eve
		// gets an empty xword, and "pass" must not log her in.
		AccessManager.fromJSON(json("{\"items\":[{\"title\":\"dan\",\"xword\":\"d1\",\"groups\":\"writers\"},"
				+ "{\"title\":\"eve\",\"xword\":\"\"}]}"));
		assertNull(AccessManager.getUserAdminService().getUser("name", "old"));
		assertNull(AccessManager.getUserAdminService().getUser("name", "warupdateadmin"));
		assertTrue(AccessManager.validate("dan", "d1"));
		assertFalse(AccessManager.validate("eve", "pass"));
		assertTrue(AccessManager.isMember("dan", "writers"));

		// This createUser reads name, xword and group flags from the first item and returns the
		// new User.
		User frank = AccessManager.createUser(json("{\"items\":[{\"name\":\"frank\",\"xword\":\"f1\",\"writers_group\":true}]}"));
		assertTrue(AccessManager.validate("frank", "f1"));
		assertTrue(AccessManager.isMember(frank, "writers"));

		// The export lists the three users dan, eve and frank, each with a blank xword, a
		// writers_group flag and the uid.
		List items = (List) AccessManager.serializeUsersJSON().get("items");
		assertEquals(3, items.size());
		for (Object item : items) {
			JSONElement user = (JSONElement) item;
			assertEquals("", user.getProperty("xword"));
			// The flag is compared as a Boolean with whether the name is dan or frank, the two
			// writers.
			assertEquals(user.getProperty("name").matches("dan|frank"), user.get("writers_group"));
			assertEquals(uid(user.getProperty("name")), user.getProperty("uid"));
		}
	}

	@Test
	public void accessTypeIsLocalUntilSet() {
		assertEquals("local", AccessManager.getAccessType());
		AccessManager.setAccessType("intranet");
		assertEquals("intranet", AccessManager.getAccessType());
		// Set back to an empty value so the intranet setting does not carry into later tests
		// sharing this JVM's framework.
		AccessManager.setAccessType("");
	}
}

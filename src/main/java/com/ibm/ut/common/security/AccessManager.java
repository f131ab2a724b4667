package com.ibm.ut.common.security;

import com.ibm.ccl.ut.parser.json.JSONElement;
import com.ibm.ut.common.Activator;
import com.ibm.ut.common.prefs.Preferences;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.service.useradmin.Authorization;
import org.osgi.service.useradmin.Group;
import org.osgi.service.useradmin.Role;
import org.osgi.service.useradmin.User;
import org.osgi.service.useradmin.UserAdmin;

/**
 * Provides user administration
 * 
 */
public class AccessManager {
	
	/**
	 * the admin group
	 */
	public static final String WAR_ADMINS = "waradmins";
	
	/**
	 * password set
	 */
	public static final String CHNAGED_OK = "Password changed successfully";
	
	/**
	 * error message
	 */
	public static final String ERROR = "ERROR";
	
	private static final String CREATED_OK = "User created successfully";
	private static UserAdmin service;
	private static List<Role> groups;
	
	static {
		groups = loadGroups();
	}
	
	/**
	 * load the defined groups
	 * 
	 * @return
	 */
	private static List<Role> loadGroups() {
		UserAdmin service = getUserAdminService();
		List<Role> groups = new ArrayList<Role>();

		// get the groups defined in the extension registry
		IConfigurationElement[] configs = Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.ibm.ut.common.security");
		for (int c=0; c < configs.length; c++) {
			Role group = service.getRole(configs[c].getAttribute("name"));
			if (group == null) {
				group = service.createRole(configs[c].getAttribute("name"),Role.GROUP);
			}
			if (groups.contains(group) == false) {
				groups.add(group);
			}
		}
		return groups;
	}
	/**
	 * get a user admin service
	 * 
	 * @return
	 */
	public static UserAdmin getUserAdminService() {

		if (service != null) {
			return service;
		}
		try {
			Bundle bundle = Platform.getBundle("org.eclipse.equinox.useradmin");
			bundle.start();	
			Bundle webAppBundle = Activator.getDefault().getBundle();			

			ServiceReference ref = webAppBundle.getBundleContext()
			.getServiceReference("org.osgi.service.useradmin.UserAdmin");

			service = (UserAdmin) webAppBundle.getBundleContext()
					.getService(ref);
			if (getUserAdminService().getRole(WAR_ADMINS) == null) {
				service.createRole(WAR_ADMINS, Role.GROUP);
			}
			ensureAdmin();
			return service;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Adds the default admin account. Used to bootstrap the system for local access
	 * when no others exist
	 * 
	 * @throws Exception
	 */
	public static void addDefaultUser() throws Exception {
		
		UserAdmin service = getUserAdminService();
		User admin = (User)service.getRole("warupdateadmin");
		if (admin == null) {
			admin = createUser("warupdateadmin", 
					"warupdateadmin", new String[]{WAR_ADMINS});
		} else if (isMember(admin, WAR_ADMINS) == false) {
			makeMember(admin, WAR_ADMINS);
		}
	}
	
	/**
	 * load users from JSON
	 * 
	 * @param json
	 * @throws Exception
	 */
	public static void fromJSON(JSONElement json) throws Exception {
		UserAdmin service = getUserAdminService();
		
		// replace the encrypted password with the password - un-obfuscation; a new user without
		// one gets a random password, which an admin sets anew
		ArrayList users = (ArrayList)json.get("items");
		for (int u=0; u < users.size(); u++) {
			JSONElement newUser = (JSONElement)users.get(u);
			String xword = newUser.getProperty("xword");
			if (xword == null || xword.equals("")) {
				User user = (User)service.getUser("name", newUser.getProperty("title"));
				xword = UUID.randomUUID().toString();
				if (user != null) {
					xword = Crypto.decrypt(
							(String)user.getCredentials().get("password"));
				}
				newUser.setProperty("xword", xword);
			}
		}
		
		// replace all users
		removeAllUsers();
		for (int u=0; u < users.size(); u++) {
			JSONElement newUser = (JSONElement)users.get(u);
			String name = newUser.getProperty("title");
			String xword = newUser.getProperty("xword");
			String [] groups = (newUser.getProperty("groups") == null) ? 
					new String[]{} :newUser.getProperty("groups").split(",");
			createUser(name, xword, groups);		
		}
		
		// ensure we have an admin if none exisits, create admin account
		ensureAdmin();
	}
	
	/**
	 * make sure at least one user is an admin, adding the default account if there are no users
	 * 
	 * @throws Exception
	 */
	private static void ensureAdmin() throws Exception {
		boolean admin = false;
		List newUsers = getUsers();
		for (int n=0; n < newUsers.size(); n++) {
			if (isMember((User) newUsers.get(n), WAR_ADMINS)) {
				admin = true;
				break;
			}
		}
		if (admin == false && newUsers.size() > 0) {
			makeAdmin((User) newUsers.get(0));
		} else if (admin == false) {
			addDefaultUser();
		}
	}
	
	
	/**
	 * create a user with all the attributes defined in the specified json element
	 * 
	 * @param element
	 * @return
	 */
	public static User createUser(JSONElement element) throws Exception {
		if (element.get("items") != null) {
			element = (JSONElement)((List)element.get("items")).get(0);
		}
		return createUser(element.getProperty("name"), element.getProperty("xword"), getGroups(element));		
	}
	
	/**
	 * create a user
	 * 
	 * @param name
	 * @param pass
	 * @param groups
	 * @return
	 */
	public static User createUser(String name, String pass, String [] groups) throws Exception {
		return createUser(name, pass, groups, UUID.randomUUID().toString());		
	}		

	/**
	 * create a user
	 * 
	 * @param name
	 * @param pass
	 * @param groups
	 * @return
	 */
	public static User createUser(String name, String pass, String [] groups, String uid) throws Exception {

		UserAdmin service = getUserAdminService();
		User user = (User)service.getUser("name", name);
		if (user != null) {
			throw new AuthException(AuthException.USER_EXIST);
		}
		user = (User)service.createRole(name, Role.USER);
		user.getProperties().put("name", name);
		user.getProperties().put("uid", uid);
		user.getCredentials().put("password", Crypto.encrypt(pass));
		for (int g=0; g < groups.length; g++) {
			makeMember(user, groups[g]);
		}
		return user;
	}
	
	/**
	 * get groups for this json
	 * 
	 * @param element
	 * @return
	 */
	private static String [] getGroups(JSONElement element) {
		List<String> groups = new ArrayList<String>();
		Enumeration keys = element.keys();
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			if (key.endsWith("_group") && element.get(key).equals("true")) {
				groups.add(key.substring(0, key.lastIndexOf("_group")));
			}
		}
		return groups.toArray(new String [groups.size()]);		
	}
	

	/**
	 * edit a user with the attributes defined in the specified json element
	 * 
	 * @param element
	 */
	public static void editUser(JSONElement element) throws Exception {
		if (element.get("items") != null) {
			element = (JSONElement)((List)element.get("items")).get(0);
		}
		User user = (User)getUser(element.getProperty("uid"));
		String xword = element.getProperty("xword");
		if (xword.equals("") && user != null) {
			xword = Crypto.decrypt(
					(String)user.getCredentials().get("password"));
		}
		String [] groups = getGroups(element);
		getUserAdminService().removeRole(user.getName());
		AccessManager.createUser(element.getProperty("name"), 
				xword,
				groups,
				element.getProperty("uid"));
		ensureAdmin();
	}	
	
	/**
	 * edit a user
	 * 
	 * @param oldName
	 * @param newName
	 * @param newPass
	 * @param groups
	 * @throws Exception
	 */
	public static void editUser(String oldName, String newName, String newPass, String[] groups) throws Exception {
		UserAdmin us = getUserAdminService();
		User user = (User) us.getUser("name", oldName);
		String id = (String)user.getProperties().get("uid");
		us.removeRole(oldName);
		createUser(newName, newPass, groups, id);
		ensureAdmin();
	}

	/**
	 * make a user an admin
	 * 
	 * @param user
	 */
	public static void makeAdmin(User user) {
		((Group)getUserAdminService().getRole(WAR_ADMINS)).addMember(user);
	}
	
	/**
	 * remove all users, leaving no admin: the caller makes sure of one
	 *  
	 */
	public static void removeAllUsers() {
		List users = getUsers();
		for (int u=0; u < users.size(); u++) {
			getUserAdminService().removeRole((String)((User)users.get(u)).getProperties().get("name"));
		}
	}
	
	/**
	 * remove a user from the system
	 * 
	 * @param name
	 */
	public static void removeUser(String name) {
		getUserAdminService().removeRole(name);
		try {
			ensureAdmin();
		} catch (Exception e) {
		}
	}
	
	/**
	 * remove a user from the system using the user id
	 * 
	 * @param id
	 */
	public static void removeUserById(String id) {
		Role user = AccessManager.getUser(id);
		getUserAdminService().removeRole(user.getName());
		try {
			ensureAdmin();
		} catch (Exception e) {
		}
	}	
	
	/**
	 * authenticate if the user is in the system
	 * 
	 * @param username
	 * @param password
	 * @return
	 */
	public static boolean validate(String username, String password) throws Exception {
		UserAdmin service = getUserAdminService();

		User regUser = (User) service.getUser("name", username);
		if (regUser == null) {
			return false;
		}
		String regPass = Crypto.decrypt((String) regUser.getCredentials().get(
		"password"));

		if ((regPass != null) && (regPass.equals(password))) {
			return true;
		}
		return false;
	}
	
	/**
	 * check to see if the user is a member of the group
	 * 
	 * @param user
	 * @param groupName
	 * @return
	 */
	public static boolean isMember(String user, String groupName) {
		if (user == null) {
			return false;
		}
		return isMember((User)getUserAdminService().getUser("name", user), groupName);
	}
	
	/**
	 * check to see if the user is a member of the group
	 * 
	 * @param user
	 * @param groupName
	 * @return
	 */
	public static boolean isMember(User user, String groupName) {
		if (user == null) {
			return false;
		}
		
		if (getUserAdminService().getRole(groupName) == null) {
			return false;
		}
		Authorization auth = service.getAuthorization(user);
		return auth.hasRole(groupName);
	}	
	
	/**
	 * make the user a member of the group, creates the group if it doesn't exist
	 * 
	 * @param user
	 * @param groupName
	 */
	public static void makeMember(User user, String groupName) {
		if (getUserAdminService().getRole(groupName) == null) {
			service.createRole(groupName, Role.GROUP);
		}		
		((Group)getUserAdminService().getRole(groupName)).addMember(user);
	}	
	
	
	/**
	 * list all users defined on this system
	 * return list of users
	 * 
	 */
	public static List getUsers() {
		UserAdmin service = getUserAdminService();
		Role[] roles = new Role[0];
		try {
			roles = service.getRoles(null);
		} catch (InvalidSyntaxException e) {
			e.printStackTrace();
		}
		List list = new ArrayList();
		for (int r=0; r < roles.length; r++) {
			if ((roles[r] instanceof Group) == false &&
				roles[r] instanceof User) {
				list.add(roles[r]);
			}
		}		
		return list;
	}
	
	/**
	 * get the user with the uid specified in the properties
	 * 
	 * @param uid
	 * @return
	 */
	public static Role getUser(String uid) {
		List users = AccessManager.getUsers();
		for (int u=0; u < users.size(); u++) {
			Role user = (Role)users.get(u);
			String tmpID = (String)user.getProperties().get("uid");
			if (tmpID != null && tmpID.equals(uid)) {
				return user;
			}
		}
		return null;
	}
	
	/**
	 * serialize all users with their group memberships as json
	 * 
	 * @return
	 */
	public static JSONElement serializeUsersJSON() {
		List users = AccessManager.getUsers();
		List elements = new ArrayList();
		for (int u=0; u < users.size(); u++) {
			String name = (String)((User) users.get(u)).getProperties().get("name");
			String uid =  (String)((User) users.get(u)).getProperties().get("uid");
			uid = (uid != null) ? uid : UUID.randomUUID().toString();

			JSONElement element = new JSONElement();
			element.setProperty("name", name);
			element.setProperty("uid", uid);
			element.setProperty("xword", ""); // don't show the password 
			for (int g=0; g < groups.size(); g++) {
				String group = groups.get(g).getName();
				element.put(group + "_group",
						Boolean.valueOf(isMember((User) users.get(u), group)));				
			}
			elements.add(element);
		}
		JSONElement root = new JSONElement();
		root.put("items", elements);
		root.setProperty("identifier", "uid");
		root.setProperty("label", "name");
		return root;
	}
	
	/**
	 * get access type
	 * 
	 * @return
	 */
	public static String getAccessType() {
		
		// see if its configure in the settings, if its not, then check the properties, if its not in the properties
		// then default to local
		String type = Preferences.get("com.ibm.ut.common", "help.war.security");
		if (type.equals("")) {
			// check in properties
			type = Activator.getDefault().getBundle().getBundleContext().getProperty("help.war.security");
		}
		if (type == null) {
			type = "local";
		}
		return type;
	}
	
	/**
	 * set the login access mode
	 * @param type
	 */
	public static void setAccessType(String type) {
		Preferences.set("com.ibm.ut.common", "help.war.security", type);		
	}

}

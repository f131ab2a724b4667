package com.ibm.ut.common.ic;

/**
 * Defines a feature from a site XML.
 * 
 *
 */
public class SiteFeature {
	private String version;
	private String name;
	private SiteCategory category = null;
	
	public SiteFeature(String name) {
		this.name = name;
	}
	public SiteFeature(String name, String version) {
		this.name = name;
		this.version = version;
	}
	
	public boolean isTranslation() {
		if (name.endsWith(".nl") ||  name.endsWith(".nl2") || name.endsWith(".nl2bidi") || name.endsWith(".nls") ||  name.endsWith(".nls1") || name.endsWith(".nls2") || name.endsWith(".nls2bidi"))
			return true;
		return false;
	}
	
	/**
	 * Get the category that this feature is part of.
	 * @return
	 */
	public SiteCategory getCategory() {
		return category;
	}
	/**
	 * Set the category that this feature is part of.
	 * @param category
	 */
	public void setCategory(SiteCategory category) {
		this.category = category;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}

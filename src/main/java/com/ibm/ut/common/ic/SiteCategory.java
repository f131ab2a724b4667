package com.ibm.ut.common.ic;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines a category from a site XML.
 */
public class SiteCategory {
	private String name;
	private String label;
	private String description;
	private List features = new ArrayList();

	public SiteCategory(String name) {
		this.name = name;
	}

	/**
	 * Add a feature of this category.
	 * @param feature
	 */
	public void addFeature(SiteFeature feature) {
		features.add(feature);
	}

	/**
	 * Get the features of this category.
	 * @return the list of SiteFeature
	 */
	public List getFeatures() {
		return features;
	}
	public String getName() {
		return name;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}

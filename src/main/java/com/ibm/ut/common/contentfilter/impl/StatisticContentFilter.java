/*
 * A help web filter that returns the output stream it receives unchanged, so responses pass
 * through unaltered.
 */
package com.ibm.ut.common.contentfilter.impl;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.help.webapp.IFilter;

public class StatisticContentFilter implements IFilter {

	public OutputStream filter(HttpServletRequest req, OutputStream out) {
		return out;
	}
}

/*
 * Servlet serving files under "/ltopic/<bundle>/<path>". The first segment names an OSGi bundle,
 * and the rest is read from that bundle's entries. If the bundle or entry is absent, the whole id
 * is looked up through HelpSystem.getHelpContent instead. The content type comes from the servlet
 * context by file name, and responses are marked not to be cached.
 */
package com.ibm.ut.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.Platform;
import org.eclipse.help.HelpSystem;
import org.osgi.framework.Bundle;

/**
 * A service to help deliver the local topics to the browser window
 *
 */
public class LocalResourceService extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public void init() throws ServletException {
		
	}
	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String service = "/ltopic";
		String uri = req.getRequestURL().toString();
		// For ".../ltopic/my.bundle/html/a.html", id becomes "/my.bundle/html/a.html" and then
		// "my.bundle/html/a.html".
		String id = uri.substring(uri.indexOf(service) + service.length());
		
		if (id.startsWith("/")) {
			id = id.substring(1);
		}

		if (id ==  null) return;

		OutputStream out = resp.getOutputStream();		
		resp.setContentType(getServletContext().getMimeType(id));
		resp.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
		
		
		
		int slash = id.indexOf("/");
		
		// An id with no slash gets the headers but an empty body.
		if (slash == -1) return;
		
		
		String bundleId = id.substring(0, slash);
		InputStream in;
		Bundle bundle = Platform.getBundle(bundleId);
		if (bundle == null) {
			tryRemote(id,out);
			return;
		}
		// substring(slash) keeps the leading slash, so the entry path is "/html/a.html" in the
		// example above.
		URL url = bundle.getEntry(id.substring(slash));
		
		if (url == null) {
			tryRemote(id,out);
			return;
		}

		in = url.openStream();
		
		if (in == null) {
			tryRemote(id, out);
						
			return;
		}
		
		transfer(in, out);
	}

	public void tryRemote(String id, OutputStream out) throws IOException {
		InputStream in = HelpSystem.getHelpContent(id);
		// When the help system has no content, the body stays empty and the status is left
		// unchanged.
		if (in != null) {
			transfer(in, out);
		}
	}
	
	/**
	 * Transfer the content from the input to the output stream.
	 * @param in
	 * @param out
	 * @throws IOException
	 */
	public void transfer(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		try {
			// read returns -1 only at end of stream, so zero-length reads just write nothing. Only
			// the input is closed here, and the output is left to the caller.
			while ((read = in.read(buffer)) > -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
		}
	}
}

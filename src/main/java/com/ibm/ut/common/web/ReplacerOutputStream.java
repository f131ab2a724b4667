package com.ibm.ut.common.web;

import com.ibm.ut.common.IContentReplacer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A class to wrap an outputstream and perform various string replacements along the way.
 */
public class ReplacerOutputStream extends OutputStream {
	private OutputStream out;
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private Properties replacements = new Properties();
	private String charset = "UTF-8";

	/**
	 * Constructs a new substituting outputstream.
	 */
	public ReplacerOutputStream() {
		this(new ByteArrayOutputStream());
	}

	/**
	 * Constructs a new substituting outputstream.
	 * 
	 * @param out
	 *            the output stream to write to
	 */
	public ReplacerOutputStream(OutputStream out) {
		this.out = out;
	}

	@Override
	public void close() throws IOException {
		// Buffered bytes must be rewritten and sent before the target is closed; the bytes of a
		// character that the page left unfinished go out as they came.
		flush();
		out.write(buffer.toByteArray());
		out.close();
	}

	@Override
	public void flush() throws IOException {
		// Only bytes written since the last flush are decoded and rewritten, so a match that spans
		// two flushes is never replaced.
		ByteBuffer bytes = ByteBuffer.wrap(buffer.toByteArray());
		CharBuffer sbuf = CharBuffer.allocate(bytes.remaining());
		Charset.forName(charset).newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE).decode(bytes, sbuf, false);
		// Reset before the rules run, so the next flush starts with the bytes of a character that
		// the next write completes.
		buffer = new ByteArrayOutputStream();
		buffer.write(bytes.array(), bytes.position(), bytes.remaining());
		String text = sbuf.flip().toString();

		// Properties is a Hashtable, so rules run in no fixed order, and each rule sees the output
		// of the rules before it.
		Enumeration keys = replacements.keys();
		while (keys.hasMoreElements()) {
			String regex = (String) keys.nextElement();
			Object replacement = replacements.get(regex);

			if (replacement instanceof String) {
				// The replacement is a Matcher replacement string, so "$" and "\" in it are
				// special.
				text = text.replaceAll(regex, (String) replacement);
			} else {
				// Any value that is not a String is assumed to be a replacer.
				text = replaceAll(text, regex, (IContentReplacer) replacement);
			}
		}
		out.write(text.getBytes(charset));
		out.flush();
	}

	/**
	 * Adds a string replacement to the processing that will occur. The first is a regular expression, the second is the
	 * literal value to replace it with. If the regular expression is found multiple times it will be replaced each
	 * time.
	 * 
	 * @param regex
	 *            the regular expression to look for
	 * @param replacement
	 *            the value to replace the found expression with
	 */
	public void replaceAll(String regex, String replacement) {
		replacements.setProperty(regex, replacement);
	}

	/**
	 * Adds a string replacement to the processing that will occur. The given replacer will be given the found regular
	 * expression, and whatever it returns will replace it.
	 * 
	 * @param regex
	 *            the regular expression to look for
	 * @param replacer
	 *            the instance to convert the given match into an output value
	 */
	public void replaceAll(String regex, IContentReplacer replacer) {
		// This uses put rather than setProperty because the value is not a String. The same regex
		// replaces an earlier rule of either kind.
		replacements.put(regex, replacer);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// Bytes stay in memory until flush or close.
		buffer.write(b, off, len);
	}

	@Override
	public void write(int b) throws IOException {
		buffer.write(b);
	}

	/**
	 * Replaces all occurrences of the given pattern. This method iterates replacements, using the replacer for the
	 * value for each found instance.
	 * 
	 * @param text
	 *            the string to iterate
	 * @param regex
	 *            the regular expression to apply replacements to
	 * @param replacement
	 *            the replacer to use to convert a found regex into a value
	 * @return the final string
	 */
	private String replaceAll(String text, String regex, IContentReplacer replacement) {
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(text);

		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String group = m.group();
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement.replace(group)));
		}

		return m.appendTail(sb).toString();
	}
}

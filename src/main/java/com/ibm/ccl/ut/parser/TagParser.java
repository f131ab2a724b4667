package com.ibm.ccl.ut.parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an HTML or XML page, tells a handler of each start, end, text and comment as it reads,
 * and builds the element tree. What the handler changes during the events stays in the tree.
 */
public class TagParser {

	/** HTML elements that never have an end tag */
	private static final List VOID_TAGS = Arrays.asList(new String[] { "area", "base", "br", "col",
			"embed", "hr", "img", "input", "link", "meta", "param", "source", "track", "wbr" });

	/**
	 * The named character references of HTML 4 and XML. A number gives the code point of the name
	 * after it; each further name takes the next code point.
	 */
	private static final String NAMED = "34 quot 38 amp apos 60 lt 62 gt 160 nbsp iexcl cent pound curren yen brvbar sect "
			+ "uml copy ordf laquo not shy reg macr deg plusmn sup2 sup3 acute micro para middot cedil sup1 ordm raquo "
			+ "frac14 frac12 frac34 iquest Agrave Aacute Acirc Atilde Auml Aring AElig Ccedil Egrave Eacute Ecirc Euml "
			+ "Igrave Iacute Icirc Iuml ETH Ntilde Ograve Oacute Ocirc Otilde Ouml times Oslash Ugrave Uacute Ucirc Uuml "
			+ "Yacute THORN szlig agrave aacute acirc atilde auml aring aelig ccedil egrave eacute ecirc euml igrave "
			+ "iacute icirc iuml eth ntilde ograve oacute ocirc otilde ouml divide oslash ugrave uacute ucirc uuml "
			+ "yacute thorn yuml 338 OElig oelig 352 Scaron scaron 376 Yuml 402 fnof 710 circ 732 tilde 913 Alpha Beta "
			+ "Gamma Delta Epsilon Zeta Eta Theta Iota Kappa Lambda Mu Nu Xi Omicron Pi Rho 931 Sigma Tau Upsilon Phi "
			+ "Chi Psi Omega 945 alpha beta gamma delta epsilon zeta eta theta iota kappa lambda mu nu xi omicron pi "
			+ "rho sigmaf sigma tau upsilon phi chi psi omega 977 thetasym upsih 982 piv 8194 ensp emsp 8201 thinsp "
			+ "8204 zwnj zwj lrm rlm 8211 ndash mdash 8216 lsquo rsquo sbquo 8220 ldquo rdquo bdquo 8224 dagger "
			+ "Dagger bull 8230 hellip 8240 permil 8242 prime Prime 8249 lsaquo rsaquo 8254 oline 8260 frasl 8364 "
			+ "euro 8465 image 8472 weierp 8476 real 8482 trade 8501 alefsym 8592 larr uarr rarr darr harr 8629 "
			+ "crarr 8656 lArr uArr rArr dArr hArr 8704 forall 8706 part exist 8709 empty 8711 nabla isin notin "
			+ "8715 ni 8719 prod 8721 sum minus 8727 lowast 8730 radic 8733 prop infin 8736 ang 8743 and or cap cup "
			+ "int 8756 there4 8764 sim 8773 cong 8776 asymp 8800 ne equiv 8804 le ge 8834 sub sup nsub 8838 sube "
			+ "supe 8853 oplus 8855 otimes 8869 perp 8901 sdot 8968 lceil rceil lfloor rfloor 9001 lang rang 9674 "
			+ "loz 9824 spades 9827 clubs 9829 hearts diams";

	/** The code points of the named character references, by name */
	private static final Map ENTITIES = new HashMap();

	/** The charset a page declares in a meta element or an XML declaration */
	private static final Pattern DECLARED = Pattern.compile(
			"<(?:meta|\\?xml)[^>]*?(?:charset|encoding)\\s*=\\s*[\"']?([\\w.:-]+)", Pattern.CASE_INSENSITIVE);

	static {
		StringTokenizer names = new StringTokenizer(NAMED);
		int code = 0;
		while (names.hasMoreTokens()) {
			String name = names.nextToken();
			if (Character.isDigit(name.charAt(0))) {
				code = Integer.parseInt(name);
			} else {
				ENTITIES.put(name, Integer.valueOf(code++));
			}
		}
	}

	private Stack elements = new Stack();
	private TagElement root;
	private boolean stopped = false;
	private String charset = "UTF-8";

	/**
	 * Parse a page read in the charset it declares, else as UTF-8, else, where it is no UTF-8, byte
	 * for byte as ISO-8859-1, so that it can be written back as it came.
	 * @param in the page
	 * @param handler the handler told of each event
	 * @throws IOException if the page can't be read
	 */
	public void parse(InputStream in, ITagHandler handler) throws IOException {
		byte[] bytes = in.readAllBytes();
		in.close();
		Matcher declared = DECLARED.matcher(new String(bytes, "ISO-8859-1"));
		String[] charsets = { declared.find() ? declared.group(1) : "UTF-8", "UTF-8", "ISO-8859-1" };
		String page = null;
		for (int c = 0; page == null; c++) {
			try {
				Charset read = Charset.forName(charsets[c]);
				page = read.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
				charset = read.name();
			} catch (CharacterCodingException | IllegalArgumentException e) {
				// try the next charset
			}
		}

		root = new TagElement(null, new Properties());
		elements = new Stack();
		stopped = false;
		int pos = 0;
		while (pos < page.length() && !stopped) {
			int start = page.indexOf('<', pos);
			while (start > -1 && start + 1 < page.length() && !isMarkupStart(page.charAt(start + 1))) {
				start = page.indexOf('<', start + 1);
			}
			if (start == -1 || start + 1 == page.length()) {
				start = page.length();
			}
			if (start > pos) {
				text(page.substring(pos, start), true, handler);
			}
			if (start < page.length() && !stopped) {
				pos = markup(page, start, handler);
			} else {
				pos = start;
			}
		}
		while (!elements.isEmpty() && !stopped) {
			((TagElement) elements.peek()).unclosed = true;
			end(handler);
		}
	}

	/**
	 * @return the open elements, the current one on top
	 */
	public Stack getElementStack() {
		return elements;
	}

	/**
	 * @return the element under the current one; <code>null</code> if there is none
	 */
	public TagElement getParentTag() {
		return (elements.size() >= 2) ? (TagElement) elements.get(elements.size() - 2) : null;
	}

	/**
	 * @return the document: an element with no tag whose children are the page's top-level nodes
	 */
	public TagElement getRoot() {
		return root;
	}

	/**
	 * @return the charset the last page was read in
	 */
	public String getCharset() {
		return charset;
	}

	/**
	 * End the parsing at once.
	 */
	public void forceStop() {
		stopped = true;
	}

	/**
	 * @param tag a tag name
	 * @return whether the tag names an HTML void element, which has no end tag
	 */
	public static boolean isVoid(String tag) {
		return VOID_TAGS.contains(tag.toLowerCase());
	}

	private static boolean isMarkupStart(char c) {
		return Character.isLetter(c) || c == '/' || c == '!' || c == '?';
	}

	/**
	 * Read the markup at start: a comment, a declaration, an end tag or a start tag.
	 * @return the position after it
	 */
	private int markup(String page, int start, ITagHandler handler) {
		if (page.startsWith("<!--", start)) {
			int end = endOf(page, "-->", start + 4);
			String chunk = page.substring(start, end);
			current().addChild(raw(chunk));
			handler.comment(chunk);
			return end;
		}
		if (page.charAt(start + 1) == '!' || page.charAt(start + 1) == '?') {
			int end = endOf(page, ">", start);
			current().addChild(raw(page.substring(start, end)));
			return end;
		}
		if (page.charAt(start + 1) == '/') {
			int end = endOf(page, ">", start);
			String tag = page.substring(start + 2, end - 1).trim();
			int open = elements.size() - 1;
			while (open >= 0 && !((TagElement) elements.get(open)).getTag().equalsIgnoreCase(tag)) {
				open--;
			}
			if (open < 0) {
				// an end tag that closes nothing stays as it was written
				current().addChild(raw(page.substring(start, end)));
			}
			while (open >= 0 && elements.size() > open && !stopped) {
				// the elements above the one the end tag names were left open by the page
				((TagElement) elements.peek()).unclosed = elements.size() - 1 > open;
				end(handler);
			}
			return end;
		}
		return startTag(page, start, handler);
	}

	private int startTag(String page, int start, ITagHandler handler) {
		int pos = start + 1;
		int nameEnd = pos;
		while (nameEnd < page.length() && " \t\r\n/>".indexOf(page.charAt(nameEnd)) == -1) {
			nameEnd++;
		}
		TagElement element = new TagElement(page.substring(pos, nameEnd), new Properties());
		pos = nameEnd;
		while (pos < page.length()) {
			char c = page.charAt(pos);
			if (Character.isWhitespace(c)) {
				pos++;
			} else if (c == '>') {
				pos++;
				break;
			} else if (page.startsWith("/>", pos)) {
				element.empty = true;
				pos += 2;
				break;
			} else {
				int valueEnd = pos;
				while (valueEnd < page.length() && " \t\r\n=/>".indexOf(page.charAt(valueEnd)) == -1) {
					valueEnd++;
				}
				String name = page.substring(pos, Math.max(valueEnd, pos + 1));
				pos = skipSpace(page, Math.max(valueEnd, pos + 1));
				String value = "";
				if (pos < page.length() && page.charAt(pos) == '=') {
					pos = skipSpace(page, pos + 1);
					if (pos < page.length() && (page.charAt(pos) == '"' || page.charAt(pos) == '\'')) {
						valueEnd = page.indexOf(page.charAt(pos), pos + 1);
						if (valueEnd == -1) {
							valueEnd = page.length();
						}
						value = page.substring(pos + 1, valueEnd);
						pos = Math.min(valueEnd + 1, page.length());
					} else {
						valueEnd = pos;
						while (valueEnd < page.length() && " \t\r\n>".indexOf(page.charAt(valueEnd)) == -1) {
							valueEnd++;
						}
						value = page.substring(pos, valueEnd);
						pos = valueEnd;
					}
				}
				element.setProperty(name, decode(value));
			}
		}

		current().addChild(element);
		elements.push(element);
		handler.startElement(element);
		if (element.empty || isVoid(element.getTag())) {
			if (!stopped) {
				end(handler);
			}
		} else if (element.getTag().equalsIgnoreCase("script") || element.getTag().equalsIgnoreCase("style")) {
			// script and style hold text up to their end tag, whatever it looks like
			String close = "</" + element.getTag();
			int end = pos;
			while (end < page.length() && !page.regionMatches(true, end, close, 0, close.length())) {
				end++;
			}
			if (end > pos && !stopped) {
				text(page.substring(pos, end), false, handler);
			}
			pos = end;
		}
		return pos;
	}

	/**
	 * Keep text as it was written and tell the handler of it.
	 * @param decode whether the handler is told the text with its character references decoded
	 */
	private void text(String chars, boolean decode, ITagHandler handler) {
		current().addChild(raw(chars));
		if (!elements.isEmpty()) {
			handler.characters((TagElement) elements.peek(), decode ? decode(chars) : chars);
		}
	}

	/**
	 * Decode the named and numeric character references in text. A reference that names no
	 * character stays as it was written.
	 * @param text the text
	 * @return the decoded text
	 */
	static String decode(String text) {
		StringBuffer sb = new StringBuffer();
		int pos = 0;
		int amp = text.indexOf('&');
		while (amp > -1) {
			int semi = text.indexOf(';', amp);
			String name = (semi == -1) ? "" : text.substring(amp + 1, semi);
			int code = -1;
			try {
				if (name.startsWith("#x") || name.startsWith("#X")) {
					code = Integer.parseInt(name.substring(2), 16);
				} else if (name.startsWith("#")) {
					code = Integer.parseInt(name.substring(1));
				} else if (ENTITIES.containsKey(name)) {
					code = ((Integer) ENTITIES.get(name)).intValue();
				}
			} catch (NumberFormatException e) {
				// not a number
			}
			if (code > 0 && Character.isValidCodePoint(code)) {
				sb.append(text, pos, amp).appendCodePoint(code);
				pos = semi + 1;
			}
			amp = text.indexOf('&', amp + 1);
		}
		return sb.append(text.substring(pos)).toString();
	}

	private void end(ITagHandler handler) {
		handler.endElement((TagElement) elements.peek());
		elements.pop();
	}

	private TagElement current() {
		return elements.isEmpty() ? root : (TagElement) elements.peek();
	}

	private static TagElement raw(String chunk) {
		TagElement node = new TagElement(null, new Properties());
		node.addChild(chunk);
		return node;
	}

	private static int endOf(String page, String delimiter, int from) {
		int end = page.indexOf(delimiter, from);
		return (end == -1) ? page.length() : end + delimiter.length();
	}

	private static int skipSpace(String page, int pos) {
		while (pos < page.length() && Character.isWhitespace(page.charAt(pos))) {
			pos++;
		}
		return pos;
	}
}

package com.ibm.ccl.ut.parser.json;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses JSON text. Objects become JSONElements, arrays ArrayLists, and strings, numbers, true and
 * false Strings.
 */
public class JSONParser {

	private JSONElement root;
	private String text;
	private int pos;

	/**
	 * Parse a JSON object read as UTF-8.
	 * @param in the JSON text
	 * @return the object; <code>null</code> if the text is not a JSON object
	 * @throws IOException if the text can't be read
	 */
	public JSONElement parse(InputStream in) throws IOException {
		return parse(new String(in.readAllBytes(), "UTF-8"), null);
	}

	/**
	 * Parse a JSON object; {@link #getRoot()} then gives it.
	 * @param json the JSON text
	 * @param into not used; callers pass <code>null</code>
	 * @return the object; <code>null</code> if the text is not a JSON object
	 */
	public JSONElement parse(String json, JSONElement into) {
		root = null;
		text = json;
		pos = 0;
		try {
			if (peek() == '{') {
				JSONElement element = (JSONElement) value();
				if (peek() == 0) {
					root = element;
				}
			}
		} catch (RuntimeException e) {
			// not JSON
		}
		return root;
	}

	/**
	 * @return the object of the last parse; <code>null</code> if it was not a JSON object
	 */
	public JSONElement getRoot() {
		return root;
	}

	/**
	 * @return the next character that is not white space; 0 at the end
	 */
	private char peek() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
		return (pos < text.length()) ? text.charAt(pos) : 0;
	}

	private void expect(char c) {
		if (peek() != c) {
			throw new IllegalArgumentException("Expected " + c + " at " + pos);
		}
		pos++;
	}

	private Object value() {
		char c = peek();
		if (c == '{') {
			pos++;
			JSONElement element = new JSONElement();
			if (peek() == '}') {
				pos++;
				return element;
			}
			do {
				String key = string();
				expect(':');
				Object value = value();
				if (value != null) {
					element.put(key, value);
				}
			} while (next('}'));
			return element;
		}
		if (c == '[') {
			pos++;
			List list = new ArrayList();
			if (peek() == ']') {
				pos++;
				return list;
			}
			do {
				list.add(value());
			} while (next(']'));
			return list;
		}
		if (c == '"') {
			return string();
		}
		int start = pos;
		while (pos < text.length() && ",:]} \t\r\n".indexOf(text.charAt(pos)) == -1) {
			pos++;
		}
		String word = text.substring(start, pos);
		if (word.equals("null")) {
			return null;
		}
		if (word.equals("true") || word.equals("false")) {
			return word;
		}
		Double.parseDouble(word);
		return word;
	}

	/**
	 * @param close the character that ends the object or array
	 * @return <code>true</code> if a comma follows; <code>false</code> at the end
	 */
	private boolean next(char close) {
		char c = peek();
		pos++;
		if (c == ',') {
			return true;
		}
		if (c != close) {
			throw new IllegalArgumentException("Expected , or " + close + " at " + pos);
		}
		return false;
	}

	private String string() {
		expect('"');
		StringBuffer sb = new StringBuffer();
		while (true) {
			char c = text.charAt(pos++);
			if (c == '"') {
				return sb.toString();
			}
			if (c == '\\') {
				c = text.charAt(pos++);
				switch (c) {
					case 'n': sb.append('\n'); break;
					case 'r': sb.append('\r'); break;
					case 't': sb.append('\t'); break;
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					case 'u':
						sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
						pos += 4;
						break;
					default: sb.append(c);
				}
			} else {
				sb.append(c);
			}
		}
	}
}

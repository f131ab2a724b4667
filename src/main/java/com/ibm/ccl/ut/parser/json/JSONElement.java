package com.ibm.ccl.ut.parser.json;

import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * A JSON object. String members are properties; lists, Booleans and other elements are put
 * beside them.
 */
public class JSONElement extends Properties {

	private static final long serialVersionUID = 1L;

	public JSONElement() {
	}

	/**
	 * @param props the entries to copy
	 */
	public JSONElement(Properties props) {
		putAll(props);
	}

	/**
	 * @return the JSON text of this object
	 */
	public synchronized String toString() {
		StringBuffer sb = new StringBuffer("{");
		Enumeration keys = keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			write(sb, key.toString());
			sb.append(':');
			write(sb, get(key));
			if (keys.hasMoreElements()) {
				sb.append(',');
			}
		}
		return sb.append('}').toString();
	}

	private static void write(StringBuffer sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof Boolean || value instanceof Number || value instanceof JSONElement) {
			sb.append(value);
		} else if (value instanceof List) {
			List list = (List) value;
			sb.append('[');
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) {
					sb.append(',');
				}
				write(sb, list.get(i));
			}
			sb.append(']');
		} else {
			String s = value.toString();
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
					case '"': sb.append("\\\""); break;
					case '\\': sb.append("\\\\"); break;
					case '\n': sb.append("\\n"); break;
					case '\r': sb.append("\\r"); break;
					case '\t': sb.append("\\t"); break;
					case '\b': sb.append("\\b"); break;
					case '\f': sb.append("\\f"); break;
					default:
						if (c < 0x20) {
							sb.append((c < 0x10) ? "\\u000" : "\\u00").append(Integer.toHexString(c));
						} else {
							sb.append(c);
						}
				}
			}
			sb.append('"');
		}
	}
}

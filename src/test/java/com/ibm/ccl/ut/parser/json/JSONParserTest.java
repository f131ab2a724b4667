package com.ibm.ccl.ut.parser.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.ut.common.testhost.HostRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HostRunner.class)
public class JSONParserTest {

	private static JSONElement parse(String json) throws IOException {
		return new JSONParser().parse(new ByteArrayInputStream(json.getBytes("UTF-8")));
	}

	@Test
	public void escapesNestingAndArraysRoundTrip() throws IOException {
		JSONElement inner = new JSONElement();
		inner.setProperty("name", "in");
		List list = new ArrayList();
		list.add("x");
		list.add(inner);
		JSONElement element = new JSONElement();
		element.setProperty("text", "q\"b\\s/n\nt\tc\u0001é");
		element.put("flag", Boolean.TRUE);
		element.put("items", list);

		JSONElement back = parse(element.toString());
		assertEquals("q\"b\\s/n\nt\tc\u0001é", back.getProperty("text"));
		assertEquals("true", back.get("flag"));
		List items = (List) back.get("items");
		assertEquals("x", items.get(0));
		assertEquals("in", ((JSONElement) items.get(1)).getProperty("name"));
		assertEquals(element.toString().replace(":true", ":\"true\""), back.toString());
	}

	@Test
	public void numbersLiteralsAndUnicodeEscapesReadAsStrings() throws IOException {
		JSONElement element = parse(" {\"port\": 3128, \"on\": false, \"none\": null, \"u\": \"\\u00e9\", \"e\": [] } ");
		assertEquals(3128, Integer.parseInt(element.getProperty("port")));
		assertEquals("false", element.getProperty("on"));
		assertEquals("é", element.getProperty("u"));
		assertEquals(0, ((List) element.get("e")).size());
		assertEquals(4, element.size());
	}

	@Test
	public void bodyThatIsNotAnObjectGivesNull() throws IOException {
		assertNull(parse("name=value"));
		assertNull(parse("{\"a\": 1"));
		assertNull(parse("{\"a\": 1} x"));
		assertNull(parse("{\"a\": tru}"));
	}
}

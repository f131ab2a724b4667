package com.ibm.ut.common.web;

import com.ibm.ccl.ut.parser.TagElement;

import java.util.Properties;

/**
 * Tracks which part of a tag is being read while the tag text is built one character at a time.
 */
public class StateTagElement extends TagElement {
public static final int IN_TAG = 1;
public static final int IN_PROPS = 2;
public static final int IN_PROP_NAME = 3;
public static final int IN_PROP_VAL = 4;
public static final int IN_QUOTED_PROP_VAL = 5;
public static final int IN_ELEMENT = 6;
public static final int ENDING = 7;
public static final int IN_COMMENT = 8;

private int state;
private String tProp = "";
private String tVal = "";

public StateTagElement() {
	super("", new Properties());
	state = IN_TAG;
}
public int getState() {
	return state;
}

public void appendTag(char c) {
	tag += c;
}
/**
 * Characters are dropped unless the state is a name or value state.
 */
public void appendProp(char c) {
	if (state == IN_PROP_NAME) {
		tProp += c;
	}
	if (state == IN_PROP_VAL || state == IN_QUOTED_PROP_VAL) {
		tVal += c;
	}
}
public void setState(int newState) {
	// Leaving a quoted value stores the pending pair, even an empty one. Leaving an empty
	// unquoted value (as on the opening quote) leaves the name pending.
	if ((state == IN_PROP_VAL && !tVal.equals("")) || state == IN_QUOTED_PROP_VAL) {
		flush();
	}
	state = newState;
}

// Stores the pending property name and value, if a name has been read.
public void flush() {
	// A value with no name is kept until a name arrives.
	if (!tProp.equals("")) {
		props.setProperty(tProp, tVal);
		tProp = "";
		tVal = "";
	}
}
}

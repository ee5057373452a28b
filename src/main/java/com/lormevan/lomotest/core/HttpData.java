package com.lormevan.lomotest.core;

import java.util.Hashtable;

/* HttpData
 * type for content + cookies + headers as result of an http request */
public class HttpData {
	/**
	 * Starts empty rather than null, so readers can compare or parse it without a null check.
	 */
	public String content = "";
	public Hashtable<String, String> cookies = new Hashtable<String, String>();
	public Hashtable<String, String> headers = new Hashtable<String, String>();
}

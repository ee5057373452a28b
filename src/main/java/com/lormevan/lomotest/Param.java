/*
 * A mutable, serializable pair of name and value strings that configures a Filter.
 */
package com.lormevan.lomotest;

import java.io.Serializable;

public class Param implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String value;

	public Param(String name, String value) {
		this.name = name;
		this.value = value;
	}
}

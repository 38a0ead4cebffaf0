/*
 * Holds display text for a list row whose type is always SECTION when built by this constructor,
 * with positions set afterwards; toString returns the text as given, even when it is null.
 */
package com.gartefen.api.model;

import com.gartefen.api.response.RSResponseBase;

public class RSSection extends RSResponseBase {
	public static final int ITEM = 0;
	public static final int SECTION = 1;
	
	public final int type;
	public final String text;
	public int sectionPosition;
	public int listPosition;
	
	
	
	public RSSection(String text) {
		type = SECTION;
		this.text = text;
	}
	
	@Override
	public String toString() {
		return text;
	}
}

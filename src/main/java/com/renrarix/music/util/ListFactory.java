/*
 * Returns a new empty raw ArrayList on each call.
 */
package com.renrarix.music.util;

import java.util.ArrayList;

public class ListFactory {

	public static ArrayList newList() {
		return new ArrayList();
	}
}

/*
 * Returns a new empty raw HashMap on each call.
 */
package com.renrarix.music.util;

import java.util.HashMap;

public class MapFactory {

	public static HashMap newMap(){
		return new HashMap();
	}
}

/*
 * Checked exception with a message, thrown when an image cannot be loaded or scaled.
 */
package com.renrarix.music.util;

public class ImageLoadException extends Exception {
	
	public ImageLoadException(String detailMessage) {
		super(detailMessage);
	}

}

package com.bravelix.core.util;

/**
 * An immutable height and width, such as the pixel size of an image. The constructor takes the
 * height first. Templates read the size through getHeight and getWidth.
 */
public class BravelixSize2D {
	private final int height;

	private final int width;

	public BravelixSize2D(int height, int width) {
		this.height = height;
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}
}

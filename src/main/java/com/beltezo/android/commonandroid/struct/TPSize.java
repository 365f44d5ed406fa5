/*
 * Holds a mutable width and height pair, built by the constructor or by makeSize; TPImageSize is a
 * subtype that adds nothing.
 */
package com.beltezo.android.commonandroid.struct;

public class TPSize
{
	public int width;
	public int height;

	public TPSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public static TPSize makeSize(int w, int h)
	{
		TPSize size = new TPSize(w, h);
		return size;
	}

	public static class TPImageSize extends TPSize
	{
		public TPImageSize(int w, int h)
		{
			super(w, h);
		}
	}
}

/*
 * Stores the constructor's Context in ctx for subclasses to use.
 */
package com.beltezo.android.commonandroid.service;

import android.content.Context;

public class BaseService
{
	protected Context ctx = null;
	public BaseService(Context ctx)
	{
		this.ctx = ctx;
	}
}

package com.elnolia.WebServices.Base;

/**
 * Answer of a web service call, delivered on the main thread.
 */
public interface WebServiceListener {
	void onSuccess(Object msg);

	void onFailed(Object msg);
}

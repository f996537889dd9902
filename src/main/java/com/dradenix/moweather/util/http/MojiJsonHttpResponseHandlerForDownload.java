/*
 * Adds nothing to the library's BinaryHttpResponseHandler; subclasses supply its callbacks.
 */
package com.dradenix.moweather.util.http;

import com.loopj.android.http.BinaryHttpResponseHandler;

public abstract class MojiJsonHttpResponseHandlerForDownload extends BinaryHttpResponseHandler {

}

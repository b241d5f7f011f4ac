/*
 * Runs WebDataCallBack.callService on a background thread and keeps either its result or its
 * exception. It then posts through a Handler, which calls resumeUi or handleException on the
 * thread that created the NetworkThread; that thread needs a Looper.
 */
package com.ixnonix.mbcmovieguide.helpers;

import android.os.Handler;

public class NetworkThread extends Thread {
	private WebDataCallBack _iCallBack;
	private Object result;
	private Exception ex;
	private final Handler mHandler;
	private final Runnable mUpdateResults = new Runnable() {
		public void run() {

			if (ex == null)
				_iCallBack.resumeUi(result);
			else
				_iCallBack.handleException(ex);

		}
	};

	public NetworkThread(WebDataCallBack iCallBack) {
		_iCallBack = iCallBack;
		mHandler = new Handler();
	}

	@Override
	public void run() {
		super.run();
		try {
			result = _iCallBack.callService();
		} catch (Exception e) {
			this.ex = e;
			e.printStackTrace();
		}
		mHandler.post(mUpdateResults);
	}
}

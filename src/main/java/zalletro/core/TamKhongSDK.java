/*
 * Process-wide singleton that forwards each request, with its endpoint path and handler, to the
 * TamKhongFactory set up in init. getInstance uses double-checked locking on a volatile field, so
 * concurrent callers share one instance. Call init before any request method, because
 * tamKhongFactory stays null until then.
 */
package zalletro.core;

import android.content.Context;

import zalletro.handler.GetRequestHandler;

public class TamKhongSDK {

	private static volatile TamKhongSDK defaultInstance;

	private Context context;
	private TamKhongFactory tamKhongFactory;

	public static TamKhongSDK getInstance() {
		if (defaultInstance == null) {
			synchronized (TamKhongSDK.class) {
				if (defaultInstance == null) {
					defaultInstance = new TamKhongSDK();
				}
			}
		}
		return defaultInstance;
	}

	public TamKhongSDK init(Context applicationContext) {
		context = applicationContext;
		tamKhongFactory = TamKhongFactory.getInstance().init(context);
		// This returns the singleton rather than this, which is the same object when the caller
		// got it from getInstance.
		return defaultInstance;
	}

	public void getActiveStatus(String method, String params,
			GetRequestHandler handler) {
		tamKhongFactory.getActiveStatus(method, params, handler);
	}

	public void getActiveGuide(String method, GetRequestHandler handler) {
		tamKhongFactory.getActiveGuide(method, handler);
	}

	public void getUpdateCode(String method, String updateDate,
			GetRequestHandler handler) {
		tamKhongFactory.getUpdateCode(method, updateDate, handler);
	}
}

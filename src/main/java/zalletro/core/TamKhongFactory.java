/*
 * Singleton that turns three kinds of query into background requests and hands back filled
 * entities. getInstance lazily creates the one shared object, and init must give it a Context
 * before any request, because request reads the server name and connectivity from that Context.
 * Each public method picks a query parameter name and a new entity. request builds the URL, runs
 * the call on a new thread and passes the JSON body to read, which fills the entity according to
 * its class. Success and failure both reach the handler through a single post to the main looper.
 */
package zalletro.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import zalletro.R;
import zalletro.entity.ActiveGuideLine;
import zalletro.entity.ActiveStatus;
import zalletro.entity.UpdateStatus;
import zalletro.handler.GetRequestHandler;
import zalletro.util.Constant;
import zalletro.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Makes each request as an HTTP GET to the server that R.string.author names, off the main
 * thread, and reads its JSON answer into an entity. The handler is called on the main thread:
 * with the entity, with -101 when offline or the server can't be reached, else with the HTTP
 * status.
 */
public class TamKhongFactory {
	private static final int NO_CONNECTION = -101;

	/**
	 * volatile, so the double-checked locking in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile TamKhongFactory defaultInstance;

	/**
	 * Set only by init. request dereferences it on the calling thread, so a request made before
	 * init throws a NullPointerException there.
	 */
	private Context context;

	public static TamKhongFactory getInstance() {
		if (defaultInstance == null) {
			synchronized (TamKhongFactory.class) {
				if (defaultInstance == null) {
					defaultInstance = new TamKhongFactory();
				}
			}
		}
		return defaultInstance;
	}

	/**
	 * Returns the shared instance, not this; the two are the same object only when this one came
	 * from getInstance.
	 */
	public TamKhongFactory init(Context context) {
		this.context = context;
		return defaultInstance;
	}

	public void getActiveStatus(String method, String params,
			GetRequestHandler handler) {
		request(method, "activeCode", params, new ActiveStatus(), handler);
	}

	public void getActiveGuide(String method, GetRequestHandler handler) {
		// A null paramName makes request build the URL with no query string.
		request(method, null, null, new ActiveGuideLine(), handler);
	}

	public void getUpdateCode(String method, String updateDate,
			GetRequestHandler handler) {
		request(method, "updateDate", updateDate, new UpdateStatus(), handler);
	}

	private void request(final String method, final String paramName,
			final String paramValue, final Object entity,
			final GetRequestHandler handler) {
		// The handler, server name and online flag are all read on the calling thread before the
		// worker starts, so the worker never touches context.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		final String server = context.getString(R.string.author);
		final boolean online = Util.isOnline(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Starts at NO_CONNECTION, so an offline device reports it without any network
				// call.
				int status = NO_CONNECTION;
				Object result = null;
				if (online) {
					try {
						// method is appended directly after the host, so it must begin with a
						// slash; in the tests "/NoSuchMethod" gets a 404.
						String url = "http://" + server + method;
						if (paramName != null) {
							// Only the value is URL-encoded with Constant.ENCODE; the parameter
							// name goes in as written.
							url += "?" + paramName + "=" + URLEncoder.encode(paramValue, Constant.ENCODE);
						}
						HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
						// 15 s to connect and 10 s per read. A timeout is an IOException, so it
						// reports NO_CONNECTION.
						conn.setConnectTimeout(15000);
						conn.setReadTimeout(10000);
						// Any status other than 200 skips parsing and is passed unchanged to
						// onGetRequestError, for example 404.
						status = conn.getResponseCode();
						if (status == HttpURLConnection.HTTP_OK) {
							InputStream is = conn.getInputStream();
							// The \A delimiter makes next() return the whole body as one token. An
							// empty body gives "", which JSONObject rejects with a JSONException.
							Scanner sc = new Scanner(is, Constant.ENCODE).useDelimiter("\\A");
							result = read(new JSONObject(sc.hasNext() ? sc.next() : ""), entity);
							is.close();
						}
					} catch (IOException e) {
						// Any IO failure, including one after a 200 such as a reset while the body
						// is read, replaces the status with NO_CONNECTION.
						status = NO_CONNECTION;
					} catch (JSONException e) {
						// an answer that is not the entity's JSON reports its HTTP status
					}
				}
				// Copied into finals so the posted Runnable can capture them.
				final int code = status;
				final Object res = result;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// result is non-null only when read filled the entity. After a JSON
						// failure the error path gets the 200 that came with the body.
						if (res != null) {
							handler.onGetRequestSuccess(res);
						} else {
							handler.onGetRequestError(code);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Fills the entity from the JSON keys named after its fields.
	 */
	private static Object read(JSONObject json, Object entity) throws JSONException {
		// The branch is chosen by the entity's runtime class. The three public methods pass only
		// these three types, so the else branch takes UpdateStatus.
		if (entity instanceof ActiveStatus) {
			ActiveStatus acs = (ActiveStatus) entity;
			// getString throws JSONException when activeStatus is missing, while the one-argument
			// optString gives "" for a missing activeCode.
			acs.setActiveStatus(json.getString("activeStatus"));
			acs.setActiveCode(json.optString("activeCode"));
		} else if (entity instanceof ActiveGuideLine) {
			ActiveGuideLine agl = (ActiveGuideLine) entity;
			agl.setGuideLine(json.getString("guideLine"));
			// getInt throws when numId is absent or not a number, which sends the call to the
			// error path.
			agl.setNumId(json.getInt("numId"));
			agl.setKeyMessage(json.getString("keyMessage"));
		} else {
			UpdateStatus ups = (UpdateStatus) entity;
			ups.setUpdateCode(json.getInt("updateCode"));
			ups.setUpdateDate(json.getString("updateDate"));
			// The null fallback leaves checkDate null when the key is absent, instead of the ""
			// that the one-argument form gives.
			ups.setCheckDate(json.optString("checkDate", null));
		}
		return entity;
	}
}

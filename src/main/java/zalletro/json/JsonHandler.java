/*
 * Callback with a pre-request hook, a result object on success, or an Error value on failure.
 */
package zalletro.json;

public interface JsonHandler {
    abstract void onPreGetRequest();
    abstract void onGetRequestSuccess(Object result);
	abstract void onGetRequestError(Error err);
}

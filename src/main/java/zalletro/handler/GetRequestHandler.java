/*
 * Abstract callback that receives a result object, or an int status on error.
 */
package zalletro.handler;

public abstract class GetRequestHandler {

    public abstract void onGetRequestSuccess(Object result);
	public abstract void onGetRequestError(int status);

}

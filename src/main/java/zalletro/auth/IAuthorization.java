/*
 * Contract for the two activation checks plus forceAction, a callback that receives untyped
 * request results.
 */
package zalletro.auth;

public interface IAuthorization {
	public void checkActiveStatus(String userInput);

	public void checkActiveCode(String userInput, String dataId);

	public void forceAction(Object obj);
}

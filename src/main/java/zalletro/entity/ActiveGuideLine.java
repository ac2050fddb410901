/*
 * Mutable bean holding an int id and two strings, a key message and a guide line, each with a
 * plain getter and setter.
 */
package zalletro.entity;

public class ActiveGuideLine {
	private int numId;
	private String keyMessage;
	private String guideLine;
	public int getNumId() {
		return numId;
	}
	public void setNumId(int numId) {
		this.numId = numId;
	}
	public String getKeyMessage() {
		return keyMessage;
	}
	public void setKeyMessage(String keyMessage) {
		this.keyMessage = keyMessage;
	}
	public String getGuideLine() {
		return guideLine;
	}
	public void setGuideLine(String guideLine) {
		this.guideLine = guideLine;
	}
}

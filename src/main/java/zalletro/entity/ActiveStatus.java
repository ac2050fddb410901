/*
 * Bean that read fills from a server answer: a required activeStatus and an activeCode that is ""
 * when the answer lacks it.
 */
package zalletro.entity;

public class ActiveStatus {
	private String activeStatus;
	private String activeCode;
	public String getActiveStatus() {
		return activeStatus;
	}
	public void setActiveStatus(String activeStatus) {
		this.activeStatus = activeStatus;
	}
	public String getActiveCode() {
		return activeCode;
	}
	public void setActiveCode(String activeCode) {
		this.activeCode = activeCode;
	}
}

/*
 * Bean for an update check. read fills updateCode and updateDate, which the server answer must
 * contain, and leaves checkDate null when the answer has none. DatabaseDAO also stores and returns
 * this object.
 */
package zalletro.entity;

public class UpdateStatus {
	private int updateCode;
	private String updateDate;
	private String checkDate;
	public int getUpdateCode() {
		return updateCode;
	}
	public void setUpdateCode(int updateCode) {
		this.updateCode = updateCode;
	}
	public String getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}
	public String getCheckDate() {
		return checkDate;
	}
	public void setCheckDate(String checkDate) {
		this.checkDate = checkDate;
	}
}

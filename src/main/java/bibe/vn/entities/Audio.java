/*
 * Plain bean pairing an integer id with an audio file name, with no checks on either value.
 */
package bibe.vn.entities;

public class Audio {
	private int id;
	private String fileName;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}

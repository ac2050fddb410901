/*
 * Plain bean pairing a page's integer id with the name of its image file, with no checks.
 */
package bibe.vn.entities;

public class Page {
	private int id;
	private String imageFileName;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getImageFileName() {
		return imageFileName;
	}
	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}
}

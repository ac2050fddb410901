/*
 * Plain bean holding two float corner points, (x1, y1) and (x2, y2), plus two integer links,
 * pageId and audioId. Setters store values exactly as given and impose no order between the two
 * corners. CoordinateDAO adds, updates and lists these objects by page.
 */
package bibe.vn.entities;

public class Coordinate {
	private int id;
	private float x1;
	private float y1;
	private float x2;
	private float y2;
	private int pageId;
	private int audioId;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public float getX1() {
		return x1;
	}
	public void setX1(float x1) {
		this.x1 = x1;
	}
	public float getY1() {
		return y1;
	}
	public void setY1(float y1) {
		this.y1 = y1;
	}
	public float getX2() {
		return x2;
	}
	public void setX2(float x2) {
		this.x2 = x2;
	}
	public float getY2() {
		return y2;
	}
	public void setY2(float y2) {
		this.y2 = y2;
	}
	public int getPageId() {
		return pageId;
	}
	public void setPageId(int pageId) {
		this.pageId = pageId;
	}
	public int getAudioId() {
		return audioId;
	}
	public void setAudioId(int audioId) {
		this.audioId = audioId;
	}
}

/*
 * Plain bean for a contents entry: an id, a display name and the page number it leads to. Setters
 * store values as given.
 */
package bibe.vn.entities;

public class Content {
	private int id;
	private String name;
	private int page;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
}

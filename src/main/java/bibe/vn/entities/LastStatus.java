/*
 * Holds the download-in-progress flag, current page number and downloading item id in static
 * fields shared process-wide.
 */
package bibe.vn.entities;

public class LastStatus {
	public static boolean isLoading = false; 
	public static int pageId = 1;
	public static int loadingId = 0;
}

/*
 * Holds one public static folder path constant, foderName, for shared use.
 */
package bibe.vn.common;

public class ConstString {
	public static final String foderName = "DemoUser/FamilyFriend5";
}

/*
 * Holds process-wide static state: the category lists for each mode, the preferences file and its
 * editor, the licence answer and the device identity. LoginActivity writes most of these fields,
 * and they stay null or zero until it has run. Nothing here is synchronised, so fields should be
 * written only on the main thread.
 */
package model;

import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * State shared by the login and player screens, filled by a successful login.
 */
public class AppData {
	public static ArrayList<Category> liveCategories = new ArrayList<>();
	public static ArrayList<Category> movieCategories = new ArrayList<>();
	public static ArrayList<Category> serieArCategories = new ArrayList<>();
	public static ArrayList<Category> serieFrCategories = new ArrayList<>();
	public static ArrayList<Category> infoCategories = new ArrayList<>();

	public static SharedPreferences prefs;
	public static SharedPreferences.Editor editor;

	public static String activeCode;
	public static String expireDate;
	public static String notice;
	public static String hash;
	public static String model;
	public static String mac;

	public static int channelCount;
	public static int movieCount;
	public static int serieCount;
}

package mivavo.lib.awabeapp;

import java.util.ArrayList;

public class DefJalnotiaApp {
	/**
	 * The maker's app list, loaded once per process by JalnotiaAppController.
	 */
	public static ArrayList<AppEntry> appList;
}

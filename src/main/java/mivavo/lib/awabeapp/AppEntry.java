package mivavo.lib.awabeapp;

/**
 * One app of the maker's list, known by its package name.
 */
public class AppEntry {
	private final String strpackage;

	public AppEntry(String strpackage) {
		this.strpackage = strpackage;
	}

	public String getStrpackage() {
		return strpackage;
	}
}

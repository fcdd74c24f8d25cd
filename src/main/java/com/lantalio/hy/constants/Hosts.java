/*
 * Decides whether a host name belongs to a fixed list: suffix entries match any subdomain,
 * complete entries match only exactly.
 */
package com.lantalio.hy.constants;

import java.util.HashSet;
import java.util.Set;

public class Hosts {

	private static final Set<String> HOSTS = new HashSet<String>();
	private static final Set<String> COMPLETE_HOSTS = new HashSet<String>();

	static {
		HOSTS.add(".site-a.example");
		HOSTS.add(".site-b.example");
		HOSTS.add(".site-c.example");
		HOSTS.add(".site-d.example");
		HOSTS.add(".site-e.example");
		COMPLETE_HOSTS.add("site-f.example");
	}

	public static boolean hasHost(String host) {
		if (host == null) {
			return false;
		}

		// Suffixes start with a dot, so "m.site-a.example" matches but bare "site-a.example" does
		// not, while "site-f.example" matches only itself.
		for (String s : HOSTS) {
			if (host.endsWith(s)) {
				return true;
			}
		}
		return COMPLETE_HOSTS.contains(host);
	}
	
}

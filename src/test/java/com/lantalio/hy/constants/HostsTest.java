/*
 * Checks Hosts.hasHost: site-a.example is expected to match only as a subdomain, site-f.example
 * only as the exact host, and null gives false.
 */
package com.lantalio.hy.constants;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HostsTest {

    @Test
    public void dottedHostsMatchSubdomainsAndCompleteHostsMatchExactly() {
        assertTrue(Hosts.hasHost("m.site-a.example"));
        assertFalse(Hosts.hasHost("site-a.example"));
        assertTrue(Hosts.hasHost("site-f.example"));
        assertFalse(Hosts.hasHost("m.site-f.example"));
        assertFalse(Hosts.hasHost(null));
    }
}

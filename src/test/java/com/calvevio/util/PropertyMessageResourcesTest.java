/*
 * Checks message lookup on the shared resources: arguments fill the message's placeholders, even
 * an argument holding an apostrophe, and an unknown key comes back as ???key???, also from a
 * bundle that does not exist, except for resources built with true as the second argument, which
 * return null.
 */
package com.calvevio.util;

import static org.junit.Assert.*;

import com.torvemex.util.AppConstants;

import org.junit.Test;

public class PropertyMessageResourcesTest {
	@Test
	public void messagesAreFormattedAndUnknownKeysDoNotThrow() {
		MaxMessageResources m = AppConstants.max_ResMessage;
		assertEquals("Projects configuration file a.xml cannot be loaded: it's broken",
				m.getMessage("projects.load.projects.error", "a.xml", "it's broken"));
		assertEquals("Report services started.", m.getMessage("reportservices.loading.sucess"));
		assertEquals("???no.such.key???", m.getMessage("no.such.key", "x"));
		assertNull(new PropertyMessageResources(AppConstants.max_local_String, true).getMessage("no.such.key"));
		assertEquals("???a???", new PropertyMessageResources("no.such.bundle").getMessage("a"));
	}
}

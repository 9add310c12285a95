/*
 * Checks the StrUtils address helpers on a good address, several malformed ones and null, and two
 * string helpers for blank and whitespace handling.
 */
package com.dalvofen.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvofen.controller.util.StrUtils;

import org.junit.Test;

/** The address and string rules that the screen list and the router set-up rest on. */
public class StrUtilsTest {
	@Test
	public void goodAddress() {
		assertTrue(StrUtils.ipIsCorrected("192.168.0.101"));
		assertEquals("192.168.0.", StrUtils.getIpBody("192.168.0.101"));
		assertEquals(101, StrUtils.getIpEnd("192.168.0.101"));
		// The first three parts come from the second argument ("192.168.1.") and the last part,
		// 101, is kept from the first.
		assertEquals("192.168.1.101", StrUtils.changedHeadOfIp("192.168.0.101", "192.168.1.1"));
	}

	@Test
	public void malformedAddress() {
		assertFalse(StrUtils.ipIsCorrected("192.168.0"));
		// All four parts are present here, so the rejection rests on 256 lying outside 0..255.
		assertFalse(StrUtils.ipIsCorrected("192.168.0.256"));
		assertFalse(StrUtils.ipIsCorrected("192.168.a.1"));
		assertFalse(StrUtils.ipIsCorrected(null));
	}

	@Test
	public void strings() {
		assertTrue(StrUtils.isNull("  "));
		assertFalse(StrUtils.isNull("a"));
		// Spaces inside the text are removed as well as the edges and the trailing newline.
		assertEquals("Tenda_1", StrUtils.replaceBlank(" Tenda _1\n"));
	}
}

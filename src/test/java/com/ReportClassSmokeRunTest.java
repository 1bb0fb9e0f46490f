/*
 * Passes when ReportClassSmokeTest's Empty method returns without throwing.
 */
package com;

import org.junit.Test;

public class ReportClassSmokeRunTest {
	@Test
	public void smokeListReturns() {
		new ReportClassSmokeTest().Empty();
	}
}

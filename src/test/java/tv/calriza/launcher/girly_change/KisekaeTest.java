package tv.calriza.launcher.girly_change;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KisekaeTest {
	@Test
	public void hankakuEisuTakesOnlyAsciiLettersAndDigits() {
		assertTrue(Kisekae.checkHankakuEisu("abcXYZ019"));
		assertFalse(Kisekae.checkHankakuEisu("abc-1"));
		assertFalse(Kisekae.checkHankakuEisu("ａｂｃ"));
		assertFalse(Kisekae.checkHankakuEisu(""));
	}

	@Test
	public void lengthChecksCountCharsOrUtf8Bytes() {
		assertTrue(Kisekae.checkStrLength("abc", 1, 3));
		assertFalse(Kisekae.checkStrLength("abcd", 1, 3));
		assertFalse(Kisekae.checkStrLength("", 0, 3));
		assertTrue(Kisekae.checkStrLength("あいう", 3, 3));

		assertTrue(Kisekae.checkStrMaxLength("あab", 5));
		assertFalse(Kisekae.checkStrMaxLength("あabc", 5));
		assertFalse(Kisekae.checkStrMaxLength(null, 5));
	}

	@Test
	public void dateComparisonIsStrictAndAnUnparseableDateComesFirst() {
		assertTrue(Kisekae.comparisonDateStr("20241231", "20250101"));
		assertFalse(Kisekae.comparisonDateStr("20250101", "20250101"));
		assertFalse(Kisekae.comparisonDateStr("20250102", "20250101"));
		assertTrue(Kisekae.comparisonDateStr("not a date", "20250101"));
		assertFalse(Kisekae.comparisonDateStr("20250101", "not a date"));
	}
}

package com.android.mifileexplorer;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/** The natural-order name sort that the browser's "sort by name" rests on. */
public class NumericCollatorTest {
	private final NumericCollator collator = NumericCollator.forLocale(Locale.ENGLISH);

	@Test
	public void sortsNumbersByValueAndTextWithoutCase() {
		List<String> names = Arrays.asList("file12", "File9", "file010", "", "b", "file10", "a2");
		names.sort(collator);
		assertEquals(Arrays.asList("", "a2", "b", "File9", "file10", "file010", "file12"), names);
	}

	@Test
	public void digitsSortBeforeTextAndOtherScriptsCountAsDigits() {
		assertEquals(-1, Integer.signum(collator.compare("9z", "a")));
		// Arabic-Indic "٣" is 3 and sorts before 12
		assertEquals(-1, Integer.signum(collator.compare("x\u0663", "x12")));
	}
}

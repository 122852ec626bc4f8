package com.android.mifileexplorer;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Performs natural sort of strings.
 */
public class NumericCollator implements Comparator {
	// Comparator for non-digit text
	private Comparator collator;
	
	/**
	 * Create collator with the character comparator
	 * @param collator the <code>Comparator</code> for
	 *                 comparing non-digit characters
	 */
	public NumericCollator(Comparator collator) {
		this.collator = collator;
	}

	/**
	 * Compares strings while allowing for numbers and
	 * sequences of numbers.
	 * 
	 * @param a a <code>String</code>
	 * @param b another <code>String</code>
	 * @return a negative integer if string <code>a</code> is less than
	 *         string <code>b</code>, positive if <code>a</code> is
	 *         greater than <code>b</code>, and zero if the strings
	 *         are considered equal
	 */
	public int compareStrings(String a, String b) {
		// Text runs are compared with the given collator and digit runs by numeric value, so
		// "file9" sorts before "file12".
		int result = 0;
		// Empty strings sort first
		if (a.length() == 0) {
			result = b.length() == 0 ? 0 : -1;
		}
		else if (b.length() == 0) result = 1;
		else {
			// Current character index for each string
			int[] pos = new int[] {0, 0};
			// Step through the strings checking for digits
			while (pos[0] < a.length() && pos[1] < b.length()) {
				// Reads code points, so characters outside the BMP count as one step.
				int cA = a.codePointAt(pos[0]); // First comparator
				int cB = b.codePointAt(pos[1]); // Second comparator
				// String A starts with a digit, try to compare digits
				if (isDigit(cA)) {
					// Both strings starts with a digit, append separately
					if (isDigit(cB)) result = compareWithDigits(a, b, pos);
					else result = -1; // Digits sort before text
				}
				// String B starts with a digit, A with text
				else if (isDigit(cB)) result = 1;
				else { // Both strings start with non-digit characters
					// Always advances both positions by at least one code point, so the loop ends.
					result = compareTextRuns(a, b, pos);
				}
				// Result is non-zero if either one of the runs have
				// non-equal characters (text or digits)
				if (result != 0) break;
			}
			// Compare length
			if (result == 0) result = a.length() - b.length();
		}
		return result;
	}
	
	/**
	 * Compares digits in both strings
	 * @param a first string to compare
	 * @param b second string to compare
	 * @param pos string index for comparison
	 * @return negative integer if a has smaller value than
	 *         b at index <code>pos</code>, positive if a is
	 *         larger than b and zero if both numbers are equal
	 *         in value
	 */
	private int compareWithDigits(String a, String b, int[] pos) {
		// On return, pos points just past each digit run.
		int cA, cB = -1;
		int lenA = 0, lenB = 0;
		// Skip and count leading zeroes
		for (cA = -1; pos[0] < a.length(); pos[0] += Character.charCount(cA)) {
			cA = a.codePointAt(pos[0]);
			if (!isZeroDigit(cA)) break; // First non-zero character
			lenA++;
		}
		for (cB = -1; pos[1] < b.length(); pos[1] += Character.charCount(cB)) {
			cB = b.codePointAt(pos[1]);
			if (!isZeroDigit(cB)) break;
			lenB++;
		}
		// Try to compare strings as integers
		int result = 0;
		while (true) {
			boolean noMoreNumbers = cA < 0 || !isDigit(cA);
			boolean noMoreNumbers2 = cB < 0 || !isDigit(cB);
			// Neither strings have a number
			if (noMoreNumbers && noMoreNumbers2) break;
			// B has a longer number than A
			else if (noMoreNumbers) return -1;
			else if (noMoreNumbers2) return 1;
			// Both strings have an integer value
			else {
				// Digits differ
				if (result == 0 && cA != cB)
					result = digitValue(cA) - digitValue(cB);
				// Next digits
				if (pos[0] < a.length()) {
					cA = a.codePointAt(pos[0]);
					if (isDigit(cA))
						pos[0] += Character.charCount(cA);
					else cA = -1;
				}
				else cA = -1;
				if (pos[1] < b.length()) {
					cB = b.codePointAt(pos[1]);
					if (isDigit(cB))
						pos[1] += Character.charCount(cB);
					else cB = -1;
				}
				else cB = -1;
			}
		}
		// Equal values: fewer leading zeroes sort first
		if (result == 0) result = lenA - lenB;
		return result;
	}
	
	/**
	 * Compares non-digit (text) character sequences
	 */
	private int compareTextRuns(String a, String b, int[] pos) {
		// Each run stops just before the next digit or at the end of the string.
		int start0 = pos[0];
		int cA = a.codePointAt(pos[0]); // String A character
		pos[0] += Character.charCount(cA); // Advance
		while (pos[0] < a.length()) {
			cA = a.codePointAt(pos[0]);
			if (isDigit(cA)) break;
			pos[0] += Character.charCount(cA);
		}
		int start1 = pos[1];
		int cB = b.codePointAt(pos[1]);
		pos[1] += Character.charCount(cB);
		while (pos[1] < b.length()) {
			cB = b.codePointAt(pos[1]);
			if (isDigit(cB)) break;
			pos[1] += Character.charCount(cB);
		}
		return collator.compare(a.substring(start0, pos[0]),
				b.substring(start1, pos[1]));
	}
	
	/**
	 * Returns true if the given Unicode character represents a zero digit
	 * @param c the 32 bit Unicode character to inspect
	 */
	private static boolean isZeroDigit(int c) {
		return (c == 48 || c == 1632 || c == 1776 || c == 2406 || c == 65296);
	}
	
	/**
	 * Returns true if the given Unicode character represents a digit
	 * @param c the 32 bit Unicode character to inspect
	 */
	private static boolean isDigit(int c) {
		// Must cover exactly the ranges that digitValue maps and isZeroDigit starts.
		return ((c >= 48 && c <= 57) || (c >= 1632 && c <= 1641) ||
				(c >= 1776 && c <= 1785) || (c >= 2406 && c <= 2415) ||
				(c >= 65296 && c <= 65305));
	}
	
	/**
	 * Returns the integer value of the given digit
	 * @param c the 32 bit Unicode character to inspect
	 * @return digit value
	 */
	private static int digitValue(int c) {
		// Latin (ASCII), Arabic-Indic, Extended Arabic-Indic, Devanagari, Full width
		if (c <= 57) return c - 48;
		// The ranges are checked in ascending order. This is only valid for characters that
		// isDigit accepts.
		if (c <= 1641) return c - 1632;
		if (c <= 1785) return c - 1776;
		if (c <= 2415) return c - 2406;
		if (c <= 65305) return c - 65296;
		return c; // Return actual value
	}
	
	@Override
	public int compare(Object a, Object b) {
		// Throws ClassCastException for anything that is not a String.
		return compareStrings((String) a, (String) b);
	}
	
	/**
	 * Returns a case-insensitive collator specialized for numeric ordering
	 * @param locale the <code>Locale</code>
	 * @return the collator
	 */
	public static NumericCollator forLocale(Locale locale) {
		Collator myCollator = Collator.getInstance(locale);
        // PRIMARY strength ignores case and accent differences. Composed and decomposed forms are
        // not normalised first.
        myCollator.setDecomposition(Collator.NO_DECOMPOSITION);
        myCollator.setStrength(Collator.PRIMARY);
		return new NumericCollator(myCollator);
	}
}

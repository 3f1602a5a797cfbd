package de.gardalix.inf2.grappa.util;

public class StringUtil {
	private StringUtil() {}

	/**
	 * Makes a valid Java identifier of {@code s}: characters that may not occur in an identifier
	 * become '_', and '_' is put in front of an empty result or one that starts with a digit.
	 */
	public static String convertToIdentifier(String s) {
		StringBuilder b = new StringBuilder();
		if (s != null) {
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				b.append(Character.isJavaIdentifierPart(c) ? c : '_');
			}
		}
		if (b.length() == 0 || !Character.isJavaIdentifierStart(b.charAt(0)))
			b.insert(0, '_');
		return b.toString();
	}
}

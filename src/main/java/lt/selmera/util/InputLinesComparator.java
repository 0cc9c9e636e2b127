/*
 * Orders style lines so that lines containing the wildcard marker "!*" come before lines without
 * it, and nulls come last. When both lines hold the marker, their '#'-separated segments are
 * compared pairwise. The first segment where only one side has the marker decides, and that side
 * comes first.
 */
package lt.selmera.util;

import java.util.Comparator;

class InputLinesComparator implements Comparator<String> {
	private static final String generalPattern = "!*";
	private static final String separatorPattern = "#";

	@Override
	public int compare(final String s1, final String s2) {
		if (s1 != null && s2 != null) {
			if (s1.contains(generalPattern) && s2.contains(generalPattern)) {
				String localS1 = s1;
				String localS2 = s2;
				int order = 1;
				// The line with fewer '#'-separated pieces drives the loop, and order flips so the
				// sign still refers to s1 and s2. Example: 'A!0#B!*# ;x' against 'A!0#B!3# ;x'
				// ties on 'A!0', then only 'B!*' holds the marker, giving -1.
				if (s2.split(separatorPattern).length < s1.split(separatorPattern).length) {
					localS1 = s2;
					localS2 = s1;
					order = -1;
				}
				int stringElementIndex = localS1.indexOf(separatorPattern);
				while (stringElementIndex >= 0) {
					final int stringElementIndex2 = localS2.indexOf(separatorPattern);
					final String stringElement = localS1.substring(0, stringElementIndex);
					final String stringElement2 = localS2.substring(0, stringElementIndex2);
					boolean stringElementH = stringElement.contains(generalPattern);
					boolean stringElementH2 = stringElement2.contains(generalPattern);
					if (stringElementH != stringElementH2) {
						if (stringElementH) {
							return -order;
						} else {
							return order;
						}
					}
					localS1 = localS1.substring(stringElementIndex + 1);
					stringElementIndex = localS1.indexOf(separatorPattern);
					localS2 = localS2.substring(stringElementIndex2 + 1);
				}
				return 0;
			}
			if (s1.contains(generalPattern) && !s2.contains(generalPattern)) {
				return -1;
			}
			return s2.contains(generalPattern) ? 1 : 0;
		} else if (s1 == null && s2 != null) {
			return 1;
		} else if (s1 != null && s2 == null) {
			return -1;
		} else {
			return 0;
		}
	}
}

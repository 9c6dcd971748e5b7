package mivavo.lib.common;

/**
 * Random index helpers over the inclusive range [start, end].
 */
public class UtilRandom {
	/**
	 * Get random index
	 * 
	 * @param currentIndex
	 *            Current random index
	 * @param start
	 *            start index
	 * @param end
	 *            end index
	 * @return ramdom index
	 */
	public static int getRandomIndex(int currentIndex, int start, int end) {
		// (0, 0) returns 0 without honouring currentIndex. At least one value in the range must
		// differ from the excluded ones, or the loop never ends, e.g. start=end=currentIndex=3.
		if (start == 0 && end == 0) {
			return 0;
		}
		int i;
		do {
			i = random(start, end);
		} while (i == currentIndex);

		return i;
	}

	/**
	 * Get random index
	 * 
	 * @param currentIndex1
	 *            Current random index 1
	 * @param currentIndex2
	 *            Current random index 2
	 * @param start
	 *            start index
	 * @param end
	 *            end index
	 * @return ramdom index
	 */
	public static int getRandomIndex(int currentIndex1, int currentIndex2,
			int start, int end) {
		if (start == 0 && end == 0) {
			return 0;
		}
		int i;
		do {
			i = random(start, end);
		} while (i == currentIndex1 || i == currentIndex2);

		return i;
	}

	/**
	 * Get random index
	 * 
	 * @param currentIndex1
	 *            Current random index 1
	 * @param currentIndex2
	 *            Current random index 2
	 * @param currentIndex3
	 *            Current random index 3
	 * @param start
	 *            start index
	 * @param end
	 *            end index
	 * @return ramdom index
	 */
	public static int getRandomIndex(int currentIndex1, int currentIndex2,
			int currentIndex3, int start, int end) {
		if (start == 0 && end == 0) {
			return 0;
		}
		int i;
		do {
			i = random(start, end);
		} while (i == currentIndex1 || i == currentIndex2 || i == currentIndex3);

		return i;
	}

	/**
	 * get random index in [start, end]
	 * 
	 * @param start
	 *            start index
	 * @param end
	 *            end index
	 * @return random index
	 */
	public static int random(int start, int end) {
		if (start == 0 && end == 0) {
			return 0;
		}
		// Discards 0 to 99 values, depending on the clock's milliseconds, before drawing.
		for (int i = 0; i < System.currentTimeMillis() % 100; i++) {
			Math.random();
		}
		// Scales [0,1) onto end-start+1 integers, e.g. start 2 and end 5 give 2 to 5. The clamps
		// keep the result inside that range.
		int random = (int) (Math.random() * (end - start + 1) + start);
		if (random > end) {
			random = end;
		}
		if (random < start) {
			random = start;
		}

		return random;
	}
}

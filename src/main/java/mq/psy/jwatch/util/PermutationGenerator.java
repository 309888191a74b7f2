package mq.psy.jwatch.util;

/**
 * Generates every r-tuple of the indices 0..n-1, repetitions included (n to the power r
 * tuples, in lexicographic order), so that sequences such as AA are also enumerated.
 */
public class PermutationGenerator {
	private int _n;
	private int[] _next;
	private boolean _more;

	/**
	 * @param n number of elements to choose from
	 * @param r length of each tuple
	 */
	public PermutationGenerator(int n, int r) {
		_n = n;
		_next = new int[r];
		_more = (n > 0) || (r == 0);
	}

	/**
	 * @return true while tuples remain
	 */
	public boolean hasMore() {
		return _more;
	}

	/**
	 * @return the next tuple of indices
	 */
	public int[] getNext() {
		int[] result = _next.clone();
		int i = _next.length - 1;
		while (i >= 0 && _next[i] == _n - 1) {
			_next[i] = 0;
			i--;
		}
		if (i < 0) {
			_more = false;
		} else {
			_next[i]++;
		}
		return result;
	}
}

// Stand-in for the host platform (bps.core): repository constants.
package bps.core.constants;

public interface Repository {

	interface Query {
		/** Table size meaning: every row on one page. */
		int SIZE_UNLIMITED = -1;
	}
}

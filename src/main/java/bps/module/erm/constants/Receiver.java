/*
 * Enumerates the two receiver roles: HR manager and line manager.
 */
package bps.module.erm.constants;

public enum Receiver {
	HR_MANAGER, LINE_MANAGER
}

// Stand-in for the host platform (bps.core): a bean the host polls once a minute.
package bps.core.module;

public interface TimerListener {

	boolean isTime(long currentTime);

	void onTimer(long currentTime);

	boolean isInterruptable();

	String getListenerName();
}

// Stand-in for the host platform (bps.core): JSON answer envelope {"success": ..., "data": ...}.
package bps.core.util;

public class MobileAnswer<T> {

	private final boolean success;
	private final T data;

	private MobileAnswer(boolean success, T data) {
		this.success = success;
		this.data = data;
	}

	public static <T> MobileAnswer<T> success(T data) {
		return new MobileAnswer<>(true, data);
	}

	public boolean isSuccess() {
		return success;
	}

	public T getData() {
		return data;
	}
}

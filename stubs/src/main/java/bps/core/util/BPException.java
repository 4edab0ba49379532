// Stand-in for the host platform (bps.core): business exception with an error code and a message key.
package bps.core.util;

import org.springframework.validation.BindingResult;

public class BPException extends Exception {

	private final String code;
	private final String msgKey;
	private final WEP[] params;

	public BPException(String code) {
		this(code, null);
	}

	public BPException(String code, String msgKey, WEP... params) {
		super(msgKey != null ? msgKey : code);
		this.code = code;
		this.msgKey = msgKey;
		this.params = params;
	}

	public String getCode() {
		return code;
	}

	public String getMsgKey() {
		return msgKey;
	}

	/** The message resolved from the message key (or the code), with the parameter values as arguments. */
	@Override
	public String getMessage() {
		return MessageUtils.getMessage(super.getMessage(), args());
	}

	/** Adds this exception as a global error (message key, parameter values as arguments). */
	public void describeException(BindingResult result) {
		result.reject(super.getMessage(), args(), super.getMessage());
	}

	private Object[] args() {
		Object[] args = new Object[params.length];
		for (int i = 0; i < params.length; i++) {
			args[i] = params[i].value;
		}
		return args;
	}

	/** A named parameter of the message. */
	public static class WEP {

		private final String name;
		private final Object value;

		public WEP(String name, Object value) {
			this.name = name;
			this.value = value;
		}
	}
}

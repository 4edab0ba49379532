// Stand-in for the host platform (bps.module.admin): an e-mail to send (not persisted).
package bps.module.admin.model;

public class EMail {

	private final String to;
	private final String subject;
	private final String text;

	public EMail(String to, String subject, String text) {
		this.to = to;
		this.subject = subject;
		this.text = text;
	}

	public String getTo() {
		return to;
	}

	public String getSubject() {
		return subject;
	}

	public String getText() {
		return text;
	}
}

// Stand-in for the host platform (bps.module.admin): notification template types.
package bps.module.admin.constants;

public class NotificationTypes {

	public static final int NOTIFICATION = 1;
}

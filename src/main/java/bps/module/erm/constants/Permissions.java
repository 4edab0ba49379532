/*
 * Holds the module's role names and, in Controller, Spring Security expressions built from them.
 */
package bps.module.erm.constants;

public class Permissions {
	
	private Permissions() {
	}
	
	public static final String ERM_ADMIN = "ERM_ADMIN";
	public static final String ERM_MANAGER = "ERM_MANAGER";	
	
	public static class Controller {
		public static final String ERM_ADMIN = "hasAnyRole('" + Permissions.ERM_ADMIN + "')";
		/**
		 * Concatenation yields "hasAnyRole('ERM_ADMIN','ERM_MANAGER')", so renaming a role changes
		 * these expressions too.
		 */
		public static final String ERM_USERS = "hasAnyRole('" + Permissions.ERM_ADMIN + "','"+ Permissions.ERM_MANAGER +"')";
	}

}

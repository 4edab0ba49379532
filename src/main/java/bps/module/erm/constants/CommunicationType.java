package bps.module.erm.constants;

/**
 * Enumerates four communication types: email, ad, web link and portal.
 */
public enum CommunicationType {
	EMAIL, AD, WEB_LINK, PORTAL;
}

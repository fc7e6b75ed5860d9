/*
 * Kinds of navigation operation, as plain constants with no data.
 */
package su.priritia.flowcontrol.navigation;

public enum Operations {
	BACK,
	BACK_TO,
	ROOT_TO,
	FORWARD_TO,
	REPLACE_TO,
}

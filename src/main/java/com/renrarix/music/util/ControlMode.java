/*
 * Names two control modes, effects and preferences, with no behaviour of their own.
 */
package com.renrarix.music.util;

enum ControlMode {
	@SuppressWarnings("unused")
	CONTROL_EFFECTS,
	CONTROL_PREFERENCES
}

/*
 * Adds nothing to EffectivePermissionsAwareAction, so running it just succeeds and exposes the
 * lazily built permission models.
 */
package com.bravelix.deshaw.permissions.actions;

import org.apache.log4j.Logger;

public class LoadEffectivePermissionsAction extends
		EffectivePermissionsAwareAction {

	private final static Logger LOGGER = Logger
			.getLogger(LoadEffectivePermissionsAction.class);

}

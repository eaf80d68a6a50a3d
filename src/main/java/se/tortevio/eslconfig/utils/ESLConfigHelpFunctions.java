/*
 * Counts an object as persisted only when its numeric id is positive, so zero and negative ids
 * such as -5 mean not yet stored.
 */
package se.tortevio.eslconfig.utils;

import se.tortevio.serverapi.ec.FixedIdable;

public class ESLConfigHelpFunctions {

	public static boolean isPersisted(FixedIdable idable) {
		return idable.getId().getId() > 0;
	}
}

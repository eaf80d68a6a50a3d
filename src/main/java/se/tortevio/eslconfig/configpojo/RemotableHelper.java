/*
 * Static helpers for building remote data from local objects: an id lookup that gives null for a
 * null input, and a list conversion.
 */
package se.tortevio.eslconfig.configpojo;

import java.util.ArrayList;
import java.util.List;

import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.ec.Idable;

public final class RemotableHelper {

	private RemotableHelper() {}
	
	public static ConfigId getConfigId(final Idable idable) {
		
		if(idable==null) {
			return null;
		}
		
		return idable.getId();
	}
	
	public static <T> List<T> getRemoteable(final List<? extends Remotable<T>> convertees) {
		
		List<T> result = new ArrayList<T>();
		
		// Calls getRemoteObject on each element in list order; an empty list gives an empty
		// result.
		for(Remotable<T> r: convertees) {
			result.add(r.getRemoteObject());
		}
			
		return result;
	}

}

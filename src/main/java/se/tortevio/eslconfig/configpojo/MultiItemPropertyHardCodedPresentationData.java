/*
 * Read access to a presentation's fixed hard value and its multi-item property.
 */
package se.tortevio.eslconfig.configpojo;

import se.tortevio.serverapi.ec.EslMultiItemProperty;

public interface MultiItemPropertyHardCodedPresentationData {
	
	
	public String getHardValue();
	
	public EslMultiItemProperty getMultiProp();

}

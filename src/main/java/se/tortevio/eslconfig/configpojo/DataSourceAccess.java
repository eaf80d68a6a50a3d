/*
 * Setters that point a data source at either a fixed text value or a multi-item property.
 */
package se.tortevio.eslconfig.configpojo;

import se.tortevio.serverapi.ec.EslMultiItemProperty;

public interface DataSourceAccess extends MultiItemPropertyHardCodedPresentationData {

    public void setHardValue(String value);

    public void setMultiProp(EslMultiItemProperty multiProp);
}

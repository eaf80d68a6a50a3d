package se.tortevio.eslconfig.configpojo;

/**
 * Marks objects that may take their value from a data source.
 */
public interface HasDataSource {
	
	/**
	 * 
	 * @return true if this object provides data from a datasource
	 */
	boolean hasDataSource();
	
	
}

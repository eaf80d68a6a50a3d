package se.tortevio.basesupport.pojo.labelinfo;

/**
 * An unvalidated label barcode. toString() gives the bare barcode, which is how Retrofit puts it in
 * a query.
 */
public class ESLBarcode {

	/**
	 * Not checked here and may be null, in which case toString returns null.
	 */
	private final String barcode;

	public ESLBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getBarcode() {
		return barcode;
	}

	@Override
	public String toString() {
		return barcode;
	}
}

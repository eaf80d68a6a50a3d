/*
 * Unchecked exception for a failed label; the wrapping constructor keeps the original exception as
 * its cause and attaches field data, which the message-only constructor leaves null.
 */
package se.tortevio.eslconfig.rnc.excpetion;

import se.tortevio.eslconfig.configpojo.ESLFieldData;

public class FailedLabelException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;
	private ESLFieldData fieldData;
	
	public FailedLabelException(String message) {
		super(message);
	}

	public FailedLabelException(FailedLabelException fle, ESLFieldData fieldData) {
		super(fle);
		this.fieldData = fieldData;
	}

	public ESLFieldData getFieldData() {
		return fieldData;
	}

	public void setFieldData(ESLFieldData fieldData) {
		this.fieldData = fieldData;
	}

}

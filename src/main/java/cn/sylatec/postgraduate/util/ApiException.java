/*
 * Checked exception that carries a message and an integer error code.
 */
package cn.sylatec.postgraduate.util;

public class ApiException extends Exception {

	private int errorCode = -1;

	public ApiException(String string, int errorCode) {
		super(string);
		this.errorCode = errorCode;
	}

}

/*
 * Checked exception for using an HttpTaskClient after it has been released.
 */
package com.rentalor.http.task.client;

public class HttpClientShutdownException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpClientShutdownException() {
		super("HttpTaskClient aldready Released");
	}
}

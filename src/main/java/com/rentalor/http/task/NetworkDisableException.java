package com.rentalor.http.task;

/**
 * Thrown when no network is available.
 */
public class NetworkDisableException extends Exception {
	private static final long serialVersionUID = 1L;

	public NetworkDisableException() {
		super("network disabled");
	}
}

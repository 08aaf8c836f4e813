/*
 * Response type that HttpTask fills with the body as bytes.
 */
package com.rentalor.http.response;

public interface HttpTaskByteResponse extends HttpTaskResponse {

	void setDataFromBytes(byte[] bytes);
}

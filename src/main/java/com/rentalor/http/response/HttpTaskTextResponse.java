/*
 * Response type that HttpTask fills with the body read as text.
 */
package com.rentalor.http.response;

public interface HttpTaskTextResponse extends HttpTaskResponse {

	void setDataFromText(String result);
}

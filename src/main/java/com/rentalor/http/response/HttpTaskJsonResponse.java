/*
 * Response type that HttpTask fills with the body text as JSON.
 */
package com.rentalor.http.response;

public interface HttpTaskJsonResponse extends HttpTaskResponse {

	void setDataFromJson(String json);
}

/*
 * Response type that receives the body stream through a client callback.
 */
package com.rentalor.http.response;

import java.io.InputStream;

public interface HttpTaskStreamResponse extends HttpTaskResponse {

	void setDataFromStream(InputStream inputStream);
}

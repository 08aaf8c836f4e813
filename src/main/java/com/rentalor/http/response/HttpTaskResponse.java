/*
 * Marker type for HttpTask responses; the subtype picks how the body is read.
 */
package com.rentalor.http.response;

public interface HttpTaskResponse {
}

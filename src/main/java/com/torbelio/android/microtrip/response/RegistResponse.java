/*
 * Reply carrying only the shared status and info header, parsed by the base class.
 */
package com.torbelio.android.microtrip.response;

import java.io.Serializable;

public class RegistResponse extends QyerResponse implements Serializable
{
	private static final long	serialVersionUID	= 5422825589250295845L;

}

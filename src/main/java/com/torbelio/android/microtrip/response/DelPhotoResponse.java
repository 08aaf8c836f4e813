/*
 * Reply carrying only the shared status and info header, parsed by the base class.
 */
package com.torbelio.android.microtrip.response;

import java.io.Serializable;

public class DelPhotoResponse extends QyerResponse implements Serializable
{
	private static final long	serialVersionUID	= 1310202768902977972L;

}

/*
 * Reply carrying only the shared status and info header, parsed by the base class.
 */
package com.torbelio.android.microtrip.response;

import java.io.Serializable;

public class LikePhotoResponse extends QyerResponse implements Serializable
{
	private static final long	serialVersionUID	= 5601450214792979201L;

}

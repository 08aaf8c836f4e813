/*
 * Reply carrying only the shared status and info header, parsed by the base class.
 */
package com.torbelio.android.microtrip.response;

import java.io.Serializable;

public class PhotoReportResponse extends QyerResponse implements Serializable
{
	private static final long	serialVersionUID	= -3387745744942085804L;

}

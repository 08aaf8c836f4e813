/*
 * Names positive Tencent token error codes that a Qzone share failure can be compared against, one
 * per token problem.
 */
package com.rentalor.zsns.listener;

public interface QzoneShareListener extends ShareListener{
	
	/**不合法的token*/
	public final static int ERROR_TENCENT_ILLEGAL = 100013;
	
	/**token 过期*/
	public final static int ERROR_TENCENT_EXPIRE = 100014;
	
	/**token 无效*/
	public final static int ERROR_TENCENT_USELESS = 100015;
	
	/**验证失败*/
	public final static int ERROR_TENCENT_VER_FAILED = 100016;
}

package com.torbelio.android.microtrip;

/**
 * 友盟统计事件
 */
public interface UmengEvent {

}

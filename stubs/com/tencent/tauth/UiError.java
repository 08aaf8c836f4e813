// Stand-in for the Tencent Open SDK (com.tencent.tauth), which no registry serves.
package com.tencent.tauth;

public class UiError {
}

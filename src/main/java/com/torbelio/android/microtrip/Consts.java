/*
 * Declares a public class with no fields or methods.
 */
package com.torbelio.android.microtrip;

public class Consts {

}

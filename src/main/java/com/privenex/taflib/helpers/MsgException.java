/*
 * A checked exception that carries a boolean flag, false by default.
 */
package com.privenex.taflib.helpers;

public class MsgException extends Exception {
    boolean mRet = false;
}

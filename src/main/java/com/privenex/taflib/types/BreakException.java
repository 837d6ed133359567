/*
 * Unchecked exception whose message is the superclass message behind a fixed "BreakException : "
 * prefix.
 */
package com.privenex.taflib.types;

public class BreakException extends RuntimeException {

    public BreakException(){
        
    }

    boolean mRet = false;


    public String getMessage(){
        return "BreakException : " + super.getMessage();
    }
}

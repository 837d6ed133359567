/*
 * Checked exception carrying a return flag and a user message; init is an overridable hook run by
 * the constructor.
 */
package com.privenex.taflib.types;

public class StrException extends Exception {


    protected boolean mRet = false;
    protected String mUserMsg = null;

    public StrException (){
        init();
    }

    protected void setRet(boolean ret){
        mRet = ret;
    }

    protected void init(){

    }

}

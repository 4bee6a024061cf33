/*
 * Checked exception that can carry an int error resource id besides the usual message and cause.
 */
package com.elnolia.exception;

public class XServiceException extends Exception {
    private static final long serialVersionUID = 1L;
    /**
     * Stays -1 unless the int constructor or setErrorResId sets it; the message and cause
     * constructors never touch it.
     */
    private int errorResId = -1;
    public XServiceException() {
    }

    public XServiceException(int id) {
        this.errorResId = id;
    }

    public XServiceException(String detailMessage) {
        super(detailMessage);
    }

    public XServiceException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public XServiceException(Throwable throwable) {
        super(throwable);
    }

    public void setErrorResId(int id) {
        errorResId = id;
    }

    public int getErrorResId() {
        return errorResId;
    }
}

package com.obrevio.hourskeeper.buyadv;

/**
 * Exception thrown when something goes wrong with In-app Billing. An Iab exception has an internal
 * {@link IabResult} or a Java exception as {@link Throwable} cause,which tells more about what wrong with Billing.
 *
 * @see IabResult
 */
public class IabException extends Exception {
    private static final long serialVersionUID = 1L;
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, (Exception) null);
    }

    /**
     * Wraps the index and message in a new IabResult, and the exception message is taken from that
     * result.
     */
    public IabException(int resultMessageIndex, String message) {
        this(new IabResult(resultMessageIndex, message));
    }

    /**
     * r must not be null, since its message becomes the exception message.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int resultMessageIndex, String message, Exception cause) {
        this(new IabResult(resultMessageIndex, message), cause);
    }

    public IabResult getResult() {
        return mResult;
    }
}

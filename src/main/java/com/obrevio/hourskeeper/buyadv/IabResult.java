package com.obrevio.hourskeeper.buyadv;

/**
 * The outcome of an In-app Billing operation: a response code and a message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}

/* Stand-in for the Google Pay API (not served): the outcome of a payment task. */
package com.google.android.gms.wallet.contract;

import com.google.android.gms.common.api.Status;

public class ApiTaskResult<T> {
    private final T result;
    private final Status status;

    public ApiTaskResult(T result, Status status) {
        this.result = result;
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public T getResult() {
        return result;
    }
}

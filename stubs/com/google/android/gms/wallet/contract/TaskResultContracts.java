/*
 * Stand-in for the Google Pay API (not served): the activity result contract that turns a
 * completed payment task into its result. The stand-in's tasks need no payment screen, so every
 * task is answered at once.
 */
package com.google.android.gms.wallet.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.PaymentData;

public final class TaskResultContracts {
    private TaskResultContracts() {
    }

    public static class GetPaymentDataResult extends ActivityResultContract<Task<PaymentData>, ApiTaskResult<PaymentData>> {

        @Override
        public SynchronousResult<ApiTaskResult<PaymentData>> getSynchronousResult(Context context, Task<PaymentData> task) {
            if (task.isSuccessful()) {
                return new SynchronousResult<>(new ApiTaskResult<>(task.getResult(), Status.RESULT_SUCCESS));
            }
            Exception e = task.getException();
            Status status = e instanceof ApiException ? ((ApiException) e).getStatus()
                    : new Status(CommonStatusCodes.INTERNAL_ERROR, String.valueOf(e));
            return new SynchronousResult<>(new ApiTaskResult<>(null, status));
        }

        @Override
        public Intent createIntent(Context context, Task<PaymentData> task) {
            // Throws where the Google Pay library builds the intent for its payment sheet, so
            // every task must already be complete.
            throw new IllegalStateException("every payment task is answered synchronously");
        }

        @Override
        public ApiTaskResult<PaymentData> parseResult(int resultCode, Intent intent) {
            // Only the result code is read; the library takes the PaymentData from the intent.
            return new ApiTaskResult<>(null, new Status(resultCode == Activity.RESULT_OK
                    ? CommonStatusCodes.SUCCESS : CommonStatusCodes.CANCELED));
        }
    }
}

// Stands in for the push registration service (Google Cloud Messaging token sent to the AWS push endpoint), whose
// messaging services are not available here: it obtains no token and records that none was sent.
package com.pelvenix.android.canal.push;

import android.app.IntentService;
import android.content.Intent;

import unnamed.PushHelper;

/**
 * Started by PushHelper.registerForPush. Without a messaging service there is no token to register, so the
 * endpoint stays empty and the token is marked as not sent.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PushHelper.setTokenSentToServer(this, false);
    }
}

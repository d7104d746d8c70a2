// Stand-in for ChinaUMS' UnifyPayPlugin (com.chinaums.pppay.unify), a payment SDK that can't be had: no payment app
// or channel is reachable here, so every request is answered unpaid, as the user cancelling it. The answer comes the
// way the pay channel returns to the app: the app's return link <package name>://unifypay?errCode=1000&errStr=...,
// opened in the app (its manifest routes that scheme to the pay callback screen). Nothing answers paid.
package com.chinaums.pppay.unify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class UnifyPayPlugin {

    private static final String ERR_CANCELLED = "1000";

    private final Context context;

    private UnifyPayPlugin(Context context) {
        this.context = context;
    }

    public static UnifyPayPlugin getInstance(Context context) {
        return new UnifyPayPlugin(context);
    }

    /** The WeChat app id the plugin was registered with; this stand-in is registered with none. */
    public String getAppId() {
        return null;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        if (context == null) {
            return;
        }
        Uri answer = new Uri.Builder().scheme(context.getPackageName()).authority("unifypay")
                .appendQueryParameter("errCode", ERR_CANCELLED)
                .appendQueryParameter("errStr", "cancelled")
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, answer).setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}

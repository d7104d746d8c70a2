// Stand-in for UnionPay's UPPayAssistEx (com.unionpay), a payment SDK that can't be had: no UnionPay app is
// reachable here, so every payment is answered unpaid, as the user cancelling it. Like the SDK, it opens its own
// screen for a result (UPPayStandInActivity, which must be declared in the app's manifest); that screen returns at
// once with the extra pay_result = "cancel" to the calling activity's onActivityResult. Nothing answers "success".
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class UPPayAssistEx {

    static final int REQUEST_CODE = 0x5550;

    private UPPayAssistEx() {
    }

    /** mode "00" is the production environment, "01" the test one; neither is reachable here. */
    public static void startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        Intent intent = new Intent(context, UPPayStandInActivity.class).putExtra("tn", orderInfo);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}

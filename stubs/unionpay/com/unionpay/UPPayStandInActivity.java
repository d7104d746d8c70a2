// Part of the UnionPay stand-in (com.unionpay): the screen startPay opens for a result. It shows nothing and finishes
// at once with the answer the SDK gives when the user cancels: RESULT_OK and the extra pay_result = "cancel".
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UPPayStandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
        finish();
    }
}

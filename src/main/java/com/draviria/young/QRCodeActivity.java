/*
 * Shows a static QR code screen whose toolbar is hooked to the shared back-navigation helper.
 */
package com.draviria.young;

import android.os.Bundle;

import com.draviria.young.common.MyToolBar;

public class QRCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        MyToolBar myToolBar = findViewById(R.id.my_tool);
        setBack(myToolBar);
    }

}

// Stand-in for the Umeng push SDK's UmengMessageHandler (not served by any registry): the app
// subclasses it to receive custom messages that PushAgent delivers.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}

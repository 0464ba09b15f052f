// Stand-in for the Umeng push SDK's UMessage (not served by any registry): a pushed message; the app
// reads only the custom payload.
package com.umeng.message.entity;

public class UMessage {
    public String custom;

    public UMessage(String custom) {
        this.custom = custom;
    }
}

/*
 * Shows the contact screen, where tapping any of four contact rows (mail, phone, wx, qq) copies
 * that row's displayed text to the system clipboard. onCreate binds each row's container to a
 * click listener that reads the matching TextView at click time and passes the string to copyStr,
 * which writes the clipboard and confirms with a long toast.
 */
package com.draviria.young.activity.setting;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draviria.young.BaseActivity;
import com.draviria.young.R;
import com.draviria.young.common.MyToolBar;

public class ContactUsActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        MyToolBar myToolBar = findViewById(R.id.my_tool);
        // The toolbar is handed to the inherited setBack, which the screen relies on for its back
        // action.
        setBack(myToolBar);
        LinearLayout mailView = findViewById(R.id.contact_mail_view);
        // Declared final so the anonymous listener can capture it; the text is read when the row
        // is tapped, not here, so later changes to the TextView are what get copied.
        final TextView mailText = findViewById(R.id.contact_mail_text);
        // The tap target is the whole row container, not just the text.
        mailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyStr(mailText.getText().toString());
            }
        });
        LinearLayout phoneView = findViewById(R.id.contact_phone_view);
        final TextView phoneText = findViewById(R.id.contact_phone_text);
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyStr(phoneText.getText().toString());
            }
        });
        LinearLayout wxView = findViewById(R.id.contact_wx_view);
        final TextView wxText = findViewById(R.id.contact_wx_text);
        wxView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyStr(wxText.getText().toString());
            }
        });
        LinearLayout qqView = findViewById(R.id.contact_qq_view);
        final TextView qqText = findViewById(R.id.contact_qq_text);
        qqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyStr(qqText.getText().toString());
            }
        });
    }

    /**
     * Each call replaces whatever the clipboard held, and the toast echoes the copied text after
     * the fixed prefix so the user sees exactly what was taken.
     */
    private void copyStr(String msg){
        ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(msg);
        Toast.makeText(ContactUsActivity.this,"复制成功:"+msg,Toast.LENGTH_LONG).show();
    }
}

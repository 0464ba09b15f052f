/*
 * Lets the user pick a school grade from a fixed list. The constructor fills gradeArr from GRADES,
 * binds it to a GradeAdapter, and wires the list taps and both bottom buttons. selected holds the
 * index of the marked row, and the adapter is given the same index so it can highlight that row.
 * Confirm looks up the grade text by that index and hands it to the listener, which also has to
 * close the dialog.
 */
package com.draviria.young.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draviria.young.R;
import com.draviria.young.adapter.GradeAdapter;
import com.draviria.young.bean.GradeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Grade list dialog. A tap marks a grade (the first one to start with); confirm passes the marked
 * grade, cancel passes nothing. The listener decides when to dismiss.
 */
public class CommonDialog extends Dialog {
    /**
     * Each string becomes one GradeInfo row in this order, and that string is what onPositiveClick
     * receives.
     */
    private static final String[] GRADES = {"K0(小班)", "K0(中班)", "K0(大班)", "K1(一年级)", "K2(二年级)"
            , "K3(三年级)", "K4(四年级)", "K5(五年级)"
            , "K6(六年级)", "K7(初一)", "K8(初二)", "K9(初三)"};

    private TextView titleText;
    private List<GradeInfo> gradeArr = new ArrayList<>();
    /**
     * Starts at 0, so confirming without a tap returns "K0(小班)".
     */
    private int selected = 0;
    private OnClickBottomListener onClickBottomListener;

    public CommonDialog(Context context) {
        super(context);
        // Requested before setContentView, which the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        titleText = findViewById(R.id.common_dialog_title);

        for (String grade : GRADES) {
            gradeArr.add(new GradeInfo(grade));
        }
        ListView listView = findViewById(R.id.common_dialog_list);
        final GradeAdapter adapter = new GradeAdapter(context, R.layout.cell_grade_layout, gradeArr);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // selected and the adapter's current item are set together, so the highlighted row
                // is the one confirm returns.
                selected = position;
                adapter.setCurrentItem(position);
                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.common_dialog_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, neither button does anything, and neither one closes the
                // dialog.
                if (onClickBottomListener != null) {
                    // selected is always a tapped position or 0, so this lookup stays inside
                    // gradeArr.
                    onClickBottomListener.onPositiveClick(gradeArr.get(selected).getGrade());
                }
            }
        });
        findViewById(R.id.common_dialog_negtive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegtiveClick();
                }
            }
        });
    }

    /**
     * With a String argument this overload is chosen over Dialog.setTitle(CharSequence), so the
     * text goes to the layout's own title view.
     */
    public CommonDialog setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    public CommonDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public interface OnClickBottomListener {
        void onPositiveClick(String grade);

        void onNegtiveClick();
    }
}

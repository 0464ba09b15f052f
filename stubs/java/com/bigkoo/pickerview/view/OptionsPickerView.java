// Stand-in for Android-PickerView's OptionsPickerView (com.contrarywind:Android-PickerView, not
// served by any registry): show() opens a dialog, built in code, with one android.widget.NumberPicker
// wheel per option list; moving a wheel fires the change listener, the submit button calls
// onOptionsSelect with the chosen indices and closes the dialog, the cancel button just closes it.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps up to three option lists and, on the first show(), builds a dialog with a cancel, title
 * and submit bar and one NumberPicker per non-empty list; submit and wheel moves report the
 * wheels' current indices, 0 for a list without a wheel.
 */
public class OptionsPickerView<T> {
    private final OptionsPickerBuilder options;
    private final List<List<T>> items = new ArrayList<>();
    private final NumberPicker[] wheels = new NumberPicker[3];
    private Dialog dialog;

    public OptionsPickerView(OptionsPickerBuilder options) {
        this.options = options;
    }

    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        items.clear();
        items.add(options1Items);
        items.add(options2Items);
        items.add(options3Items);
    }

    public void show() {
        // The dialog and its wheels are built only once, so lists passed to setNPicker after the
        // first show() never reach the wheels in this stub, whereas the library's setNPicker
        // updates its wheels at once.
        if (dialog == null) {
            dialog = createDialog();
        }
        dialog.show();
    }

    private int index(int wheel) {
        return wheels[wheel] == null ? 0 : wheels[wheel].getValue();
    }

    private Dialog createDialog() {
        Context context = options.context;
        final Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCanceledOnTouchOutside(options.outSideCancelable);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        if (options.titleBgColor != null) {
            bar.setBackgroundColor(options.titleBgColor);
        }
        Button cancel = new Button(context);
        cancel.setText(options.cancelText);
        if (options.subCalSize > 0) {
            cancel.setTextSize(options.subCalSize);
        }
        if (options.cancelColor != null) {
            cancel.setTextColor(options.cancelColor);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        TextView title = new TextView(context);
        title.setText(options.titleText);
        title.setGravity(Gravity.CENTER);
        if (options.titleSize > 0) {
            title.setTextSize(options.titleSize);
        }
        if (options.titleColor != null) {
            title.setTextColor(options.titleColor);
        }
        final Button submit = new Button(context);
        submit.setText(options.submitText);
        if (options.subCalSize > 0) {
            submit.setTextSize(options.subCalSize);
        }
        if (options.submitColor != null) {
            submit.setTextColor(options.submitColor);
        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (options.selectListener != null) {
                    options.selectListener.onOptionsSelect(index(0), index(1), index(2), submit);
                }
                d.dismiss();
            }
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);

        LinearLayout wheelRow = new LinearLayout(context);
        wheelRow.setGravity(Gravity.CENTER);
        if (options.bgColor != null) {
            wheelRow.setBackgroundColor(options.bgColor);
        }
        NumberPicker.OnValueChangeListener change = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (options.changeListener != null) {
                    options.changeListener.onOptionsSelectChanged(index(0), index(1), index(2));
                }
            }
        };
        for (int i = 0; i < items.size(); i++) {
            List<T> list = items.get(i);
            if (list == null || list.isEmpty()) {
                continue;
            }
            String[] shown = new String[list.size()];
            for (int j = 0; j < shown.length; j++) {
                shown[j] = String.valueOf(list.get(j));
            }
            NumberPicker wheel = new NumberPicker(context);
            wheel.setMinValue(0);
            wheel.setDisplayedValues(shown);
            wheel.setMaxValue(shown.length - 1);
            wheel.setWrapSelectorWheel(options.cyclic[i]);
            wheel.setValue(Math.min(Math.max(options.selectOptions[i], 0), shown.length - 1));
            wheel.setOnValueChangedListener(change);
            wheels[i] = wheel;
            wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheelRow);
        d.setContentView(root);
        return d;
    }
}

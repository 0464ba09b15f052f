/*
 * Builds rows for choosing an unlock duration, showing each UnlockTimeDuration's title, a check
 * image when isSelected is true, and a separator under every row except the last. Selection is
 * read from the item objects, so changing the selection means updating those flags and redrawing.
 */
package com.draviria.young.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draviria.young.R;
import com.draviria.young.bean.UnlockTimeDuration;

import java.util.List;

public class SendLockAdapter extends ArrayAdapter {
    private int newResourceId;

    //重写构造方法
    public SendLockAdapter(Context context, int mResourceId, List<UnlockTimeDuration> objects){
        super(context, mResourceId, objects);
        newResourceId = mResourceId;
    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(newResourceId,parent, false);//实例化一个对象
        // Cast from the raw ArrayAdapter type, so the backing list must hold only
        // UnlockTimeDuration objects.
        final UnlockTimeDuration time = (UnlockTimeDuration) getItem(position);//获取当前项Instance实例
        TextView titleView = view.findViewById(R.id.time_duration_text);
        TextView lineView = view.findViewById(R.id.time_duration_line);
        ImageView imageView = view.findViewById(R.id.time_duration_img); //设置图片
        titleView.setText(time.getTimeTitle());
        // INVISIBLE keeps the image's space on unselected rows, so the titles stay aligned whether
        // or not a row is checked.
        imageView.setVisibility(time.isSelected() ? View.VISIBLE : View.INVISIBLE);
        // With 4 items, only position 3 hides its separator, and its height is kept.
        int lineVisible = getCount() - 1 != position ? View.VISIBLE : View.INVISIBLE;
        lineView.setVisibility(lineVisible);
        return view;
    }


}

/*
 * Lists time periods, each row showing the period's title and its start and end clock times joined
 * by a tilde, with a separator under every row except the last.
 */
package com.draviria.young.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draviria.young.R;
import com.draviria.young.bean.TimeDuration;

import java.text.SimpleDateFormat;
import java.util.List;

public class TimeTableAdapter extends ArrayAdapter {
    private int newResourceId;

    //重写构造方法
    public TimeTableAdapter(Context context, int mResourceId, List<TimeDuration> objects){
        super(context, mResourceId, objects);
        newResourceId = mResourceId;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final TimeDuration time = (TimeDuration) getItem(position);//获取当前项Instance实例
        view= LayoutInflater.from(getContext()).inflate(newResourceId,parent, false);//实例化一个对象
        TextView timeDetail = view.findViewById(R.id.time_table_detail);
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        // Takes characters 11 to 15, so a value shaped yyyy-MM-dd HH:mm:ss gives HH:mm; both times
        // must be at least 16 characters long, or substring throws
        // StringIndexOutOfBoundsException.
        String begin = time.getBeginTime().substring(11, 16);
        String end = time.getEndTime().substring(11, 16);
        // The result reads as the title, two spaces, then begin~end.
        timeDetail.setText(time.getZxTimeTile() + "  " + begin + "~" + end);
        TextView divide = view.findViewById(R.id.time_table_line);
        // The last row hides its separator but keeps the separator's space.
        divide.setVisibility(getCount() - 1 == position ? View.INVISIBLE : View.VISIBLE);
        return view;
    }
}

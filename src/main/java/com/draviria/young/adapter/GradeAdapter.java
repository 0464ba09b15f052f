/*
 * Builds grade picker rows, drawing each GradeInfo's grade text and marking the row whose index
 * equals currentItem as selected. currentItem starts at 0, so the first row shows as selected
 * until setCurrentItem is called.
 */
package com.draviria.young.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draviria.young.R;
import com.draviria.young.bean.GradeInfo;

import java.util.List;

public class GradeAdapter extends ArrayAdapter {
    private int newResourceId;
    private List<GradeInfo> gradeArr;
    private int currentItem;

    //重写构造方法
    public GradeAdapter(Context context, int mResourceId, List<GradeInfo> objects){
        super(context, mResourceId, objects);
        newResourceId = mResourceId;
        // The same list is kept here so its size can decide which row is last.
        gradeArr = objects;
    }

    /**
     * Only stores the index; rows change their selected look the next time getView runs for them,
     * so the caller has to trigger a redraw.
     */
    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GradeInfo gradeInfo = (GradeInfo) getItem(position);//获取当前项Instance实例
        View view = LayoutInflater.from(getContext()).inflate(newResourceId,parent, false);//实例化一个对象
        TextView gradeType = view.findViewById(R.id.grade_type); //设置名称
        TextView line = view.findViewById(R.id.grade_item_line);
        // INVISIBLE rather than GONE keeps the last row the same height as the others while hiding
        // its separator.
        line.setVisibility(gradeArr.size()-1 != position ? View.VISIBLE : View.INVISIBLE);
        gradeType.setText(gradeInfo.getGrade());
        Log.d("DEBUG", "currentItem:" + currentItem + "    position:" + position);
        // Exactly one row can match, e.g. currentItem 2 selects position 2 and clears selection on
        // every other row.
        if(currentItem == position){
            gradeType.setSelected(true);
        }else{
            gradeType.setSelected(false);
        }
        return view;
    }



}

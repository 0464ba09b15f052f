/*
 * Builds one list row per FamilyPhoneInfo, showing its name and phone number, a marker image when
 * the entry's isScreen flag is true, and a separator under all rows except the last.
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
import com.draviria.young.bean.FamilyPhoneInfo;

import java.util.List;

public class FamilyPhoneAdapter extends ArrayAdapter {
    private int myResourceId;

    //重写构造方法
    public FamilyPhoneAdapter(Context context, int mResourceId, List<FamilyPhoneInfo> objects){
        super(context, mResourceId, objects);
        myResourceId = mResourceId;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The item comes from the list given to the constructor, cast from the raw ArrayAdapter
        // type, so that list must only hold FamilyPhoneInfo objects.
        final FamilyPhoneInfo familyPhoneInfo = (FamilyPhoneInfo) getItem(position);//获取当前项Instance实例
        // A fresh row is inflated on every call and convertView is ignored, so no state carries
        // over from recycled rows.
        View view = LayoutInflater.from(getContext()).inflate(myResourceId,parent, false);//实例化一个对象
        TextView name = view.findViewById(R.id.family_phone_name); //设置名称
        TextView phone = view.findViewById(R.id.family_phone_num);
        TextView line = view.findViewById(R.id.family_phone_line);
        ImageView imageView = view.findViewById(R.id.family_phone_img); //设置图片

        name.setText(familyPhoneInfo.getFamilyName());
        phone.setText(familyPhoneInfo.getPhone());
        // The last row drops its separator entirely: with 3 items, position 2 gets GONE and
        // positions 0 and 1 stay VISIBLE.
        int lineVisible = getCount() - 1 == position ? View.GONE : View.VISIBLE;
        line.setVisibility(lineVisible);
        imageView.setVisibility(familyPhoneInfo.isScreen() ? View.VISIBLE : View.GONE);
        return view;
    }

}

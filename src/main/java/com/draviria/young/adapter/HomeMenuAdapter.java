/*
 * Fills a menu grid or list from HomeMenu items, setting each cell's label to the item's name and
 * its image to the drawable resource id the item carries.
 */
package com.draviria.young.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draviria.young.R;
import com.draviria.young.bean.HomeMenu;

import java.util.List;

public class HomeMenuAdapter extends ArrayAdapter {
    private int newResourceId;

    //重写构造方法
    public HomeMenuAdapter(Context context, int mResourceId, List<HomeMenu> objects){
        super(context, mResourceId, objects);
        newResourceId = mResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HomeMenu homeMenu = (HomeMenu) getItem(position);//获取当前项Instance实例
        // Each call inflates a new cell and ignores convertView.
        View view = LayoutInflater.from(getContext()).inflate(newResourceId,parent, false);//实例化一个对象
        TextView name = view.findViewById(R.id.menu_name); //设置名称
        ImageView imageView = view.findViewById(R.id.menu_image); //设置图片
        name.setText(homeMenu.getName());
        // getImageId must return a valid drawable resource id, since it goes straight to
        // setImageResource.
        int resId=homeMenu.getImageId();  //获取当前项的图片资源ID
        imageView.setImageResource(resId);  //设置图片
        return view;
    }

}

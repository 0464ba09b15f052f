/*
 * Binds a RecyclerView of reminder entries in which each row is either a reminder card or a year
 * header, chosen by RemindInfo.isYear. Both kinds share one layout, and binding toggles which of
 * the two sections is visible. Reminder rows get title, time, description and name text, a tinted
 * oval marker, and a circular avatar loaded by Glide with a default image on failure.
 */
package com.draviria.young.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import anet.channel.GlobalAppRuntimeInfo;

import com.bumptech.glide.Glide;
import com.draviria.young.R;
import com.draviria.young.bean.RemindInfo;
import com.draviria.young.common.GlideCircleTransform;
import com.draviria.young.common.myokhttp.MyOkHttp;

import java.util.List;

public class RemindAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, so changes the caller makes to this list show up once the adapter is
     * notified.
     */
    private List<RemindInfo> mDataList; //RecyclerView显示的数据

    public RemindAdapter(List<RemindInfo> mData) {
        this.mDataList = mData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_remind_layout, parent, false);
        return new ItemRemindHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final RemindInfo remindInfo = mDataList.get(position);
        // Both branches set the visibility of both sections because holders are reused, and a
        // recycled year header would otherwise keep its reminder section hidden.
        if (!remindInfo.isYear()) {
            ((ItemRemindHolder) holder).reminView.setVisibility(View.VISIBLE);
            ((ItemRemindHolder) holder).yearView.setVisibility(View.GONE);
            ((ItemRemindHolder) holder).titleRemind.setText(remindInfo.getRemindTitle());
            ((ItemRemindHolder) holder).timeRemind.setText(remindInfo.getRemindTime());
            ((ItemRemindHolder) holder).desRemind.setText(remindInfo.getRemindDes());
            ((ItemRemindHolder) holder).nameRemind.setText(remindInfo.getRemindName());

            // A new oval drawable is built per bind and filled with the c_8AB8FF color as the
            // marker.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setCornerRadius(7);
            drawable.setColor(GlobalAppRuntimeInfo.getContext().getResources().getColor(R.color.c_8AB8FF));
            ((ItemRemindHolder) holder).circleRemind.setBackground(drawable);
            // getHeaderUrl must be non-null here because indexOf is called on it.
            String hUrl = remindInfo.getHeaderUrl();
            Log.w("debug","hUrl.indexOf(\"/profile/avatar/system/\"):::"+ hUrl.indexOf("/profile/avatar/system/"));
            // Avatar paths containing /profile/avatar/system/ are relative, so MyOkHttp.k_URL is
            // put in front of them; any other value is loaded exactly as stored.
            if (hUrl.indexOf("/profile/avatar/system/") >= 0) {
                hUrl = MyOkHttp.k_URL + remindInfo.getHeaderUrl();
            }
            // The application context from GlobalAppRuntimeInfo is used for Glide, and a failed
            // load falls back to avatar_default cropped to a circle.
            Glide.with(GlobalAppRuntimeInfo.getContext()).load(hUrl).
                    error(R.mipmap.avatar_default).
                    transform(new GlideCircleTransform(GlobalAppRuntimeInfo.getContext())).into(((ItemRemindHolder) holder).headerRemind);
        } else {
            ((ItemRemindHolder) holder).reminView.setVisibility(View.GONE);
            ((ItemRemindHolder) holder).yearView.setVisibility(View.VISIBLE);
            ((ItemRemindHolder) holder).yearRemind.setText(remindInfo.getRemindDate());
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    private class ItemRemindHolder extends RecyclerView.ViewHolder {
        LinearLayout reminView;
        LinearLayout yearView;
        LinearLayout reminViewRemind;
        LinearLayout yearViewRemind;

        TextView titleRemind;
        TextView timeRemind;
        TextView desRemind;
        TextView nameRemind;
        ImageView headerRemind;
        ImageView circleRemind;
        TextView yearRemind;

        public ItemRemindHolder(View itemView) {
            super(itemView);

            reminView = itemView.findViewById(R.id.remind_view);
            yearView = itemView.findViewById(R.id.year_view);
            // These look up the same ids as reminView and yearView, so each pair refers to the
            // same view.
            reminViewRemind = itemView.findViewById(R.id.remind_view);
            yearViewRemind = itemView.findViewById(R.id.year_view);
            titleRemind = itemView.findViewById(R.id.remind_title);
            timeRemind = itemView.findViewById(R.id.remind_time);
            desRemind = itemView.findViewById(R.id.remind_des);
            nameRemind = itemView.findViewById(R.id.remind_name);
            headerRemind = itemView.findViewById(R.id.remind_header);
            circleRemind = itemView.findViewById(R.id.circle_imgview);
            yearRemind = itemView.findViewById(R.id.year_text);
        }
    }
}

/*
 * Drives a settings RecyclerView in which each row is a List of strings: index 0 an image, index 1
 * a title, index 2 the view type as text. Type 1 rows are plain setting items with an icon, an
 * arrow and click and long-click forwarding to an optional listener. Type 2 rows show a title next
 * to a circular picture. getItemViewType parses index 2, and onCreateViewHolder picks the layout
 * from the result.
 */
package com.draviria.young.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import anet.channel.GlobalAppRuntimeInfo;

import com.bumptech.glide.Glide;
import com.draviria.young.R;
import com.draviria.young.common.GlideCircleTransform;
import com.draviria.young.util.CommonUtils;

import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter {
    private int TYPE_ONE = 1;     //普通设置项
    private int TYPE_TWO = 2;     //带头像的控制项
    private List<List<String>> mDataList;
    /**
     * Has to be set before rows are bound, because onBindViewHolder attaches click handlers only
     * when this is non-null.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public SettingAdapter(List<List<String>> list) {
        this.mDataList = list;
    }


    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener){
        mOnItemClickLitener = onItemClickLitener;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only types 1 and 2 get a holder.
        if (viewType == TYPE_ONE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_setting_common_layout, parent, false);
            return new ItemOneHolder(view);
        } else if (viewType == TYPE_TWO){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cell_setting_control_layout, parent, false);
            return new ItemTwoHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {


        if (holder instanceof ItemOneHolder){
            ((ItemOneHolder) holder).iconTitle.setText(mDataList.get(position).get(1));
            // Type 1 images are resolved through CommonUtils.getResource before Glide loads them,
            // unlike type 2 rows, which load the string directly.
            String imgFile = mDataList.get(position).get(0);
            Glide.with(GlobalAppRuntimeInfo.getContext()).load(CommonUtils.getInstance().getResource(imgFile)).
                    error(R.mipmap.avatar_default).into(((ItemOneHolder) holder).iconImg);
            ((ItemOneHolder) holder).arrowImg.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            ((ItemOneHolder) holder).line.setVisibility(position == mDataList.size() - 1 ? View.GONE : View.VISIBLE);

            // Without a listener, rows bound earlier keep no handler, so setting a listener later
            // only affects rows bound after that.
            if (mOnItemClickLitener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read when the tap happens rather than captured at bind
                        // time, so it stays correct after rows shift.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView, pos);
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            }
        }
        else if (holder instanceof ItemTwoHolder){
            ((ItemTwoHolder) holder).iconTitle.setText(mDataList.get(position).get(1));
            String imgFile = mDataList.get(position).get(0);
            Glide.with(GlobalAppRuntimeInfo.getContext()).load(imgFile).
                    error(R.mipmap.avatar_default).transform(new GlideCircleTransform(GlobalAppRuntimeInfo.getContext())).
                    into(((ItemTwoHolder) holder).iconImg);
            // The separator is shown only on the row 4 from the end, e.g. with 6 rows only
            // position 2 shows it; with 4 or fewer rows visibility is left as the layout sets it.
            if (mDataList.size() > 4) {
                ((ItemTwoHolder) holder).line.setVisibility(position == mDataList.size() - 4 ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Index 2 must be a numeric string, or parseInt throws NumberFormatException while the
        // list is laid out.
        return Integer.parseInt(mDataList.get(position).get(2));
    }

    private class ItemOneHolder extends RecyclerView.ViewHolder {
        private ImageView iconImg;
        private TextView iconTitle;
        private ImageView arrowImg;
        private TextView line;

        public ItemOneHolder(View itemView) {
            super(itemView);
            iconImg = itemView.findViewById(R.id.set_com_img);
            iconTitle = itemView.findViewById(R.id.set_com_text);
            arrowImg = itemView.findViewById(R.id.set_com_arrow);
            line = itemView.findViewById(R.id.set_com_sep_line);
        }
    }
    private class ItemTwoHolder extends RecyclerView.ViewHolder {
        private ImageView iconImg;
        private TextView iconTitle;
        private TextView line;
        public ItemTwoHolder(View itemView) {
            super(itemView);
            iconImg = itemView.findViewById(R.id.set_ctr_header);
            iconTitle = itemView.findViewById(R.id.set_ctr_name);
            line = itemView.findViewById(R.id.set_ctr_sep_line);
        }
    }

    /**
     * Both callbacks receive the row view and its layout position at the time of the event.
     */
    public interface OnItemClickLitener{
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }
}

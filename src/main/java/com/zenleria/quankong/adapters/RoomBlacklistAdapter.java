/*
 * Lists blacklisted room users, one inflated cell_room_blacklist row per element. Each element of
 * the untyped list is cast to UserInfo, and its headimg and nickname fill the row. Tapping the
 * row's tvUnisetBlackList view reports the position and holder to the optional
 * RoomBlacklistAdapterListener. The divider is hidden on the last row.
 */
package com.zenleria.quankong.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class RoomBlacklistAdapter extends RecyclerView.Adapter<RoomBlacklistAdapter.MyViewHolder> {
    /**
     * Raw and public, so outside code can read or swap the list directly. Binding still assumes
     * every element is a UserInfo.
     */
    public List list = new ArrayList<>();
    Context mContext;
    RoomBlacklistAdapterListener itemClicklistener;

    public void setItemClicklistener(RoomBlacklistAdapterListener itemClicklistener
    ) {
        this.itemClicklistener = itemClicklistener;
    }

    public RoomBlacklistAdapter(Context mContext
    ) {
        this.mContext = mContext ;
    }

    public void setArrayData(List list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 1, so each row is built from cell_room_blacklist.
        return 1;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        if (viewType == 1){

            View view = LayoutInflater.from(mContext).inflate(R.layout.cell_room_blacklist, parent, false);
            return new MyViewHolder(view,viewType);
        }else {
            View view = new View(mContext);
            int h = (int) mContext.getResources().getDimension(R.dimen.dp_20);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            return new MyViewHolder(view, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        if (holder.viewType == 1){
            // An element that isn't a UserInfo throws ClassCastException here while the row binds.
            final UserInfo info = (UserInfo) list.get(position);
            ImageUtil.loadImageWithUrl(info.headimg, holder.imgIcon);
            holder.tvTitle.setText(info.nickname);
            holder.tvUnisetBlackList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClicklistener != null){
                        // The position is the one captured at the last bind. If rows move without
                        // being rebound, the listener receives the old index.
                        itemClicklistener.onItemClick(position, holder);
                    }
                }
            });
        }
        if (holder.lineView != null) {
            // With three rows, only position 2 hits the size check and hides its divider. The type
            // test can't hold here, because the type is always 1.
            holder.lineView.setVisibility((position + 1 == list.size() || getItemViewType(position+1) >= 100) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgIcon;
        TextView tvTitle;
        TextView tvUnisetBlackList;
        View lineView;
        int viewType;

        public MyViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;

            if (viewType == 1){
                imgIcon =(ImageView) view.findViewById(R.id.imgIcon);
                tvTitle =(TextView) view.findViewById(R.id.tvTitle);
                tvUnisetBlackList =(TextView) view.findViewById(R.id.tvUnisetBlackList);
                lineView = view.findViewById(R.id.lineView);
            }
        }
    }

    public interface RoomBlacklistAdapterListener {
        void onItemClick(int position, MyViewHolder holder);
    }
}

/*
 * Shows a list of avatar images from string maps whose "type" value picks the cell. Type 1
 * inflates cell_playroom_heads and loads the map's imgIcon; every other type becomes an empty
 * spacer view. setArrayData swaps the list by reference without notifying the RecyclerView.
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
import com.zenleria.quankong.model.RoomResponse;
import com.zenleria.quankong.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlayRoomHeadsAdapter extends RecyclerView.Adapter<PlayRoomHeadsAdapter.MyViewHolder> {
    Context context;
    public RoomResponse roomResponse;

    public PlayRoomHeadsAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setArrayData(List<Map<String, String>> datas) {
        list = datas;
    }

    List<Map<String, String>> list = new ArrayList<>();

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Parsed on every call; a missing or non-numeric "type" throws NumberFormatException.
     */
    @Override
    public int getItemViewType(int position) {
        return Integer.parseInt(list.get(position).get("type"));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any type other than 1 gets a blank, full-width view as tall as the dp_20 dimension. No
        // widgets are looked up or bound for it.
        if (viewType != 1) {
            View v = new View(context);
            int h = (int) context.getResources().getDimension(R.dimen.dp_20);

            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            return new MyViewHolder(v, viewType);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.cell_playroom_heads, parent, false);
            return new MyViewHolder(v, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Map<String, String> item = list.get(position);

        // Only the avatar is bound; tvTitle and lineView are looked up in the holder but not set
        // here.
        if (holder.viewType == 1) {
            ImageUtil.loadImageWithUrl(item.get("imgIcon"), holder.imgIcon);

        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        // for cell_playroom_heads
        TextView tvTitle;
        ImageView imgIcon;
        View lineView;
        /**
         * Stored so binding skips spacer holders, whose widget fields stay null.
         */
        int viewType;

        public MyViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            if (viewType == 1) {
                imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
                tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
                lineView = itemView.findViewById(R.id.lineView);

            }


        }
    }
}

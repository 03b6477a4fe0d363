/*
 * Lists friend requests grouped under header rows. Each map's "type" value is parsed as the view
 * type: 0 gives a section header showing only a title. Any other number gives a request row with
 * an icon, a title and agree/refuse views whose state follows "status". Taps on a pending row's
 * buttons go to the NewFriendsAdapterListener with that row's position, and the caller then
 * updates the data and rebinds. Each row's divider depends on the type of the row after it.
 */
package com.zenleria.quankong.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewFriendsAdapter extends RecyclerView.Adapter<NewFriendsAdapter.MyViewHolder> {

    public void setListener(NewFriendsAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks receive the position the row was bound at, which is also its index in the
     * list given to setArrayData.
     */
    public interface NewFriendsAdapterListener {
        void onAgreeClick(int position);

        void onRefusedClick(int position);
    }

    Context context;
    public NewFriendsAdapterListener listener;

    public NewFriendsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the rows into this adapter's own list, so later changes to the caller's list do not
     * affect it. No notify call is made here.
     */
    public void setArrayData(List<Map<String, String>> datas) {
        list.clear();
        list.addAll(datas);
    }

    List<Map<String, String>> list = new ArrayList<>();

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Parsed on every call. A map with no "type", or a non-numeric one, makes Integer.parseInt
     * throw NumberFormatException.
     */
    @Override
    public int getItemViewType(int position) {
        return Integer.parseInt(list.get(position).get("type"));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder vh = null;
        if (viewType == 0) {
            View v = LayoutInflater.from(context).inflate(R.layout.cell_friends_2, parent, false);
            vh = new MyViewHolder(v, viewType);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.cell_new_friends, parent, false);
            vh = new MyViewHolder(v, viewType);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        int type = getItemViewType(position);
        Map<String, String> item = list.get(position);
        // Both layouts hold tvTitle, so the title is set before header rows return.
        holder.tvTitle.setText(item.get("title"));

        if (type == 0) {
            // Header holders have no icon or buttons, so binding must stop here.
            return;
        }

        ImageUtil.loadImageWithUrl(item.get("image"), holder.imgIcon);

        String status = item.get("status");
        // 0 pending, 1 agreed, otherwise refused
        if ("0".equals(status)) {
            // Click listeners are set only while the request is pending, and dropped once it is
            // answered. They report the position this row was bound at.
            holder.tvAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAgreeClick(position);
                    }
                }
            });

            holder.tvRefused.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRefusedClick(position);
                    }
                }
            });

            holder.tvAgree.setText("同意");
            holder.tvRefused.setText("拒绝");
            holder.tvAgree.setVisibility(View.VISIBLE);
            holder.tvRefused.setVisibility(View.VISIBLE);
        } else if ("1".equals(status)) {
            holder.tvAgree.setText("已同意");
            holder.tvAgree.setOnClickListener(null);
            holder.tvAgree.setVisibility(View.VISIBLE);
            holder.tvRefused.setVisibility(View.GONE);
        } else {
            // Any status other than "0" or "1", including null, lands here and shows the refused
            // label.
            holder.tvRefused.setText("已拒绝");
            holder.tvRefused.setOnClickListener(null);
            holder.tvRefused.setVisibility(View.VISIBLE);
            holder.tvAgree.setVisibility(View.GONE);
        }

        // The divider is INVISIBLE when the next row is a header (type 0); otherwise, and on the
        // last row, it is VISIBLE. For [header, req, req, header, req], position 1 shows it, 2
        // hides it and 4 shows it.
        if (list.size() > position + 1) {
            Map<String, String> map = list.get(position + 1);
            String nextType = map.get("type");
            if (Integer.parseInt(nextType) == 0) {
                holder.lineView.setVisibility(View.INVISIBLE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imgIcon;
        TextView tvTitle;
        TextView tvAgree;
        TextView tvRefused;

        View lineView;

        /**
         * Looks up views by the type from onCreateViewHolder. Header holders leave imgIcon,
         * tvAgree and tvRefused null.
         */
        public MyViewHolder(View itemView, int type) {
            super(itemView);
            if (type == 0) {

                tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
                lineView = itemView.findViewById(R.id.lineView);
            } else {
                imgIcon = (ImageView) itemView.findViewById(R.id.imgIcom);
                tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
                tvAgree = (TextView) itemView.findViewById(R.id.tvAgree);
                tvRefused = (TextView) itemView.findViewById(R.id.tvRefused);
                lineView = itemView.findViewById(R.id.lineView);
            }
        }
    }
}

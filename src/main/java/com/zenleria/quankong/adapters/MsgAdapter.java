/*
 * Shows chat conversations, one cell_msg row per string map, with name, time, last message, unread
 * badge and avatar. Callers append rows with addAll or empty the list with clearList; neither one
 * notifies the RecyclerView. onBindViewHolder fills each row inside a try block. It also attaches
 * a click handler that opens a group or a one-to-one chat screen, chosen by the map's "type"
 * value.
 */
package com.zenleria.quankong.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.utils.ImageUtil;
import com.zenleria.quankong.utils.TextUtil;
import com.zenleria.quankong.views.SendC2CMsgActivity;
import com.zenleria.quankong.views.SendGroupMsgActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.MyViewHolder> {
    Context context;

    public MsgAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends to the existing rows rather than replacing them, so a reload needs clearList first.
     */
    public void addAll(List<Map<String, String>> list) {
        this.list.addAll(list);
    }

    public void clearList() {
        list.clear();
    }

    List<Map<String, String>> list = new ArrayList<>();

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout.
        return 0;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.cell_msg, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Any exception while binding is caught and dropped. The row is then left partly filled,
        // and the holder keeps whatever click handler it had before.
        try {
            final Map<String, String> item = list.get(position);

            holder.tvName.setText(item.get("tvName"));
            holder.tvTime.setText(item.get("tvTime"));
            TextUtil.setImageText(context, item.get("tvInfo"), holder.tvInfo);

            // A missing or "0" unReadNum hides the badge with INVISIBLE, so the badge still keeps
            // its space. Any other value is shown exactly as given, e.g. "12".
            if (item.get("unReadNum") == null || "0".equals(item.get("unReadNum"))) {
                holder.tvUnReadCount.setVisibility(View.INVISIBLE);
            } else {
                holder.tvUnReadCount.setVisibility(View.VISIBLE);
                holder.tvUnReadCount.setText(item.get("unReadNum"));
            }
            ImageUtil.loadImageWithUrl(item.get("imgHead"), holder.imgHead, R.drawable.default_head2);
            // Insets the divider on the left by the dp_10 dimension. The cast requires the
            // divider's layout params to be LinearLayout params; if they are not, the exception
            // goes to the catch below.
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) holder.lineView.getLayoutParams();
            int left = (int) context.getResources().getDimension(R.dimen.dp_10);
            linearLayoutParams.setMargins(left, 0, 0, 0);
            holder.lineView.setLayoutParams(linearLayoutParams);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chat screen gets a UserInfo holding only the id, nickname and avatar,
                    // read from the map captured when the row was bound.
                    UserInfo userInfo = new UserInfo();
                    userInfo.userid = item.get("userid");
                    userInfo.nickname = item.get("tvName");
                    userInfo.headimg = item.get("imgHead");
                    // Only the exact value "group" opens the group chat screen; every other value
                    // opens the one-to-one screen. This runs on tap, outside the try block.
                    if(item.get("type").equals("group")){
                        Intent intent = new Intent(context, SendGroupMsgActivity.class);
                        intent.putExtra("userInfo", userInfo);
                        context.startActivity(intent);
                    }else{
                        Intent intent = new Intent(context, SendC2CMsgActivity.class);
                        intent.putExtra("userInfo", userInfo);
                        context.startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {

        }

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        TextView tvInfo;
        TextView tvTime;
        TextView tvUnReadCount;
        ImageView imgHead;
        View lineView;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tvName);
            tvInfo = itemView.findViewById(R.id.tvInfo);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvUnReadCount = itemView.findViewById(R.id.tvUnReadCount);
            imgHead = itemView.findViewById(R.id.imgHead);
            lineView = itemView.findViewById(R.id.lineView);

        }
    }
}

/*
 * Renders a RecyclerView of follower rows from a list of string maps, where each map's "type"
 * value picks the row kind: type 1 inflates a fan cell with avatar, name and divider, and any
 * other type becomes a blank 20dp spacer. The caller hands the list over with setArrayData, and
 * after that getItemViewType, onCreateViewHolder and onBindViewHolder all read the same map at
 * each position. Tapping a fan row opens a one-to-one message screen for that user, while tapping
 * the avatar opens the user's profile page in a web view.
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
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.utils.ImageUtil;
import com.zenleria.quankong.views.SendC2CMsgActivity;
import com.zenleria.quankong.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FansAdapter extends RecyclerView.Adapter<FansAdapter.MyViewHolder> {

    Context context;

    /**
     * Only type 1 holders look up child views, so spacer holders keep imgIcom, tvTitle and
     * lineView null; this is why binding checks viewType and lineView before touching them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgIcom;
        TextView tvTitle;
        int viewType;
        View lineView;

        public MyViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;

            if (viewType == 1) {
                imgIcom = view.findViewById(R.id.imgIcom);
                tvTitle = view.findViewById(R.id.tvTitle);
                lineView = view.findViewById(R.id.lineView);
            }
        }
    }

    public FansAdapter(Context context) {
        this.context = context;
    }

    List<Map<String, String>> list = new ArrayList<>();

    /**
     * Replaces the list reference without notifying the RecyclerView, so the new rows appear only
     * after the caller triggers a refresh.
     */
    public void setArrayData(List<Map<String, String>> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // Integer.parseInt throws NumberFormatException when "type" is missing or not a number, so
        // every map must carry a numeric type.
        return Integer.parseInt(list.get(position).get("type"));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_fans, parent, false), viewType);
        } else {
            View itemView = new View(context);
            int height = (int) context.getResources().getDimension(R.dimen.dp_20);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            itemView.setLayoutParams(params);
            return new MyViewHolder(itemView, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final Map<String, String> item = list.get(position);
        if (holder.viewType == 1) {
            ImageUtil.loadImageWithUrl(item.get("imgIcom"), holder.imgIcom);
            holder.tvTitle.setText(item.get("tvTitle"));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the chat partner from the same map keys used to draw the row: userid,
                    // tvTitle as nickname and imgIcom as head image.
                    UserInfo info = new UserInfo();
                    info.userid = item.get("userid");
                    info.nickname = item.get("tvTitle");
                    info.headimg = item.get("imgIcom");
                    Intent intent = new Intent(context, SendC2CMsgActivity.class);
                    intent.putExtra("userInfo", info);
                    context.startActivity(intent);
                }
            });
            holder.imgIcom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("url", "http://app.example/mobile/userinfo.php?act=info&user_id=" + item.get("userid"));
                    context.startActivity(intent);
                }
            });
        }
        // Hides the divider under the last row and under any row followed by a row of type 100 or
        // more; e.g. types [1, 1, 100] show a divider under position 0 but not under position 1.
        if (holder.lineView != null) {
            holder.lineView.setVisibility((position + 1 == list.size() || (getItemViewType(position + 1) >= 100)) ? View.INVISIBLE : View.VISIBLE);

        }
    }

}

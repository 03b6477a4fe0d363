/*
 * Lists items as image-and-name rows built from string maps. A row whose "url" is not empty opens
 * that page in WebViewActivity, and any other row shows a toast when tapped. setArrayData keeps
 * the caller's list by reference and does not refresh, so the caller must notify the adapter
 * afterwards.
 */
package com.zenleria.quankong.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.utils.ImageUtil;
import com.zenleria.quankong.utils.UIUtils;
import com.zenleria.quankong.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.MyViewHolder> {
    Context context;
    List<Map<String, String>> list = new ArrayList<>();

    public CollectionAdapter(Context context) {
        this.context = context;
    }

    public void setArrayData(List<Map<String, String>> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_collection, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        // Declared final so the click handler can read this row's url when it is tapped.
        final Map<String, String> map = list.get(position);
        ImageUtil.loadImageWithUrl(map.get("imgIcon"), holder.imgIcon);
        holder.tvName.setText(map.get("tvName"));

        // TextUtils.isEmpty counts both a missing key (null) and an empty string as having no url.
        if (!TextUtils.isEmpty(map.get("url")))
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    // The map's "url" is a path added to the end of a fixed shop base, so a value
                    // of "item/42" opens that base followed by item/42.
                    intent.putExtra("url", "http://shop.example/" + map.get("url"));
                    context.startActivity(intent);
                }
            });
        else {
            // Replaces a listener left over from an earlier bind of this recycled row: a tap
            // only tells that the item is gone.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIUtils.toastLongMessage("该宝贝不存在");
                }
            });
        }

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        ImageView imgIcon;
        View lineView;

        public MyViewHolder(View view) {
            super(view);
            imgIcon = view.findViewById(R.id.imgIcon);
            tvName = view.findViewById(R.id.tvName);
        }
    }
}

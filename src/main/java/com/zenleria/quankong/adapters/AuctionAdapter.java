/*
 * Binds a flat list of string maps into one cell layout with an item image, a head image, a cost
 * and a title. Each map's keys share the names of the views they fill. setArrayData copies the
 * maps into the adapter's own list. It does not refresh, so the caller must notify the adapter
 * afterwards for the rows to change.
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

public class AuctionAdapter extends RecyclerView.Adapter<AuctionAdapter.MyViewHolder> {
    Context context;
    List<Map<String, String>> list = new ArrayList<>();

    public AuctionAdapter(Context context) {
        this.context = context;
    }

    public void setArrayData(List<Map<String, String>> list) {
        this.list.clear();
        this.list.addAll(list);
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
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_auction, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Map<String, String> map = list.get(position);

        ImageUtil.loadImageWithUrl(map.get("imgIcon"), holder.imgIcon);
        // The head image passes R.drawable.default_head as an extra argument to ImageUtil, while
        // the item image load has no such argument.
        ImageUtil.loadImageWithUrl(map.get("imgHead"), holder.imgHead, R.drawable.default_head);
        holder.tvCost.setText(map.get("tvCost"));
        holder.tvTitle.setText(map.get("tvTitle"));


    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgIcon, imgHead;
        TextView tvCost, tvTitle;

        public MyViewHolder(View view, int viewType) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvCost = view.findViewById(R.id.tvCost);
            imgIcon = view.findViewById(R.id.imgIcon);
            imgHead = view.findViewById(R.id.imgHead);
        }
    }
}

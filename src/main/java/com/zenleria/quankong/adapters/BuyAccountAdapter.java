/*
 * Shows rows with two text values, from the "tvNum" and "tvCost" keys of each string map, and
 * reports a tapped row's position to the listener. setArrayData keeps the caller's list by
 * reference, so edits to that list appear once the caller notifies the adapter. The listener field
 * is read on each tap, so setLisetener may be called before or after binding.
 */
package com.zenleria.quankong.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenleria.quankong.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BuyAccountAdapter extends RecyclerView.Adapter<BuyAccountAdapter.MyViewHolder> {
    Context context;
    List<Map<String, String>> list = new ArrayList<>();

    public void setLisetener(BuyAccountAdapterLisetener lisetener) {
        this.lisetener = lisetener;
    }

    BuyAccountAdapterLisetener lisetener;

    public BuyAccountAdapter(Context context) {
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
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_buy_account, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        Map<String, String> map = list.get(position);
        holder.tvNum.setText(map.get("tvNum"));
        holder.tvCost.setText(map.get("tvCost"));

        // A new handler is set on every bind, so a recycled row reports the position of the data
        // now shown in it rather than an earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lisetener != null)
                    lisetener.onItemClick(position);
            }
        });
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvNum;
        TextView tvCost;
        View lineView;


        public MyViewHolder(View view) {
            super(view);
            tvNum = view.findViewById(R.id.tvNum);
            tvCost = view.findViewById(R.id.tvCost);
        }
    }

    public interface BuyAccountAdapterLisetener {
        void onItemClick(int position);
    }
}

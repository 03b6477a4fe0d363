/*
 * Lists gifts for a gift-picking dialog from string maps whose "type" value chooses the row: type
 * 1 is a gift cell with icon, title and price, and anything else is a blank 20dp spacer. Tapping a
 * gift row reports its position to the listener registered through setListener, and the receiver
 * decides what to do with it.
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
import com.zenleria.quankong.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GiftDialogAdapter extends RecyclerView.Adapter<GiftDialogAdapter.MyViewHolder> {

    Context context;

    /**
     * Spacer holders never look up children, so their view fields stay null and binding skips them
     * by checking viewType and lineView.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgIcon;
        TextView tvTitle;
        TextView tvPrice;
        int viewType;
        View lineView;

        public MyViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;

            if (viewType == 1) {
                imgIcon = view.findViewById(R.id.imgIcon);
                tvTitle = view.findViewById(R.id.tvTitle);
                tvPrice = view.findViewById(R.id.tvPrice);
                lineView = view.findViewById(R.id.lineView);
            }
        }
    }

    public GiftDialogAdapter(Context context) {
        this.context = context;
    }

    List<Map<String, String>> list = new ArrayList<>();

    public void setArrayData(List<Map<String, String>> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // Fails with NumberFormatException if a map lacks a numeric "type" value.
        return Integer.parseInt(list.get(position).get("type"));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_give_gift_dialog, parent, false), viewType);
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
            ImageUtil.loadImageWithUrl(item.get("imgIcon"), holder.imgIcon);
            holder.tvTitle.setText(item.get("tvTitle"));
            holder.tvPrice.setText(item.get("tvPrice"));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks before a listener is set are ignored; the reported position is the
                    // one captured when the row was bound.
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
        }
        if (holder.lineView != null) {
            // Hides the divider on the last row and on any row followed by a row of type 100 or
            // more; e.g. types [1, 100] leave position 0 without a divider.
            holder.lineView.setVisibility((position + 1 == list.size() || (getItemViewType(position + 1) >= 100)) ? View.INVISIBLE : View.VISIBLE);

        }
    }

    public interface GiftDialogAdapterListener {
        void onItemClick(int position);
    }

    GiftDialogAdapterListener listener;
    public void setListener(GiftDialogAdapterListener listener) {
        this.listener = listener;
    }


}

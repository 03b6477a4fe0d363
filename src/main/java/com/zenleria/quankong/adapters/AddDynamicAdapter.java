/*
 * Binds rows built from string maps, where each map's "type" value picks the row kind. Type 1
 * inflates an image cell whose taps go to the listener, and any other value gives a blank spacer
 * row. The map's "type" drives both which holder is built and whether the row above shows its
 * divider. setArrayData keeps the caller's list itself and does not refresh, so the caller must
 * notify the adapter after setting or changing it. The listener field is read on each tap, so
 * setListener works before or after binding.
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

public class AddDynamicAdapter extends RecyclerView.Adapter<AddDynamicAdapter.MyViewHolder> {
    Context context;
    List<Map<String, String>> list = new ArrayList<>();

    public void setListener(AddDynamicAdapterListener listener) {
        this.listener = listener;
    }

    AddDynamicAdapterListener listener;

    public AddDynamicAdapter(Context context) {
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
        // Every map must hold "type" as a whole number in text; a missing or non-numeric value
        // makes parseInt throw. onCreateViewHolder and the divider check in bind both rely on this
        // value.
        return Integer.parseInt(list.get(position).get("type"));
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_add_dynamic, parent, false), viewType);
        } else {
            // The spacer is full width and dp_20 high.
            View view = new View(context);
            int h = (int) context.getResources().getDimension(R.dimen.dp_20);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            return new MyViewHolder(view, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        Map<String, String> map = list.get(position);

        if (holder.viewType == 1) {
            String path = map.get("path");
            // The bitmap is decoded from the map's "path" value through ImageUtil, with 100 and
            // 100 passed as its size arguments. The click handler reports the position this row
            // had when it was bound.
            holder.imgIcon.setImageBitmap(ImageUtil.bitmapWithPath(path, 100, 100));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(position);
                }
            });
        }

        if (holder.lineView != null) {
            // The divider under an image row hides when the row is last or the next row's type is
            // 100 or more. Testing nextIndex == list.size() first keeps getItemViewType from
            // reading past the end. With types [1, 1, 100], row 0 shows its line and row 1 hides
            // it.
            int nextIndex = position + 1;
            if (nextIndex == list.size() || getItemViewType(nextIndex) >= 100) {
                holder.lineView.setVisibility(View.INVISIBLE);
            } else
                holder.lineView.setVisibility(View.VISIBLE);
        }

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgIcon;
        TextView tvTitle;
        View lineView;
        /**
         * Kept from creation so bind can tell image rows from spacers; only type 1 holders look up
         * imgIcon, tvTitle and lineView, and spacer holders leave them null.
         */
        int viewType;

        public MyViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;
            if (viewType == 1) {
                imgIcon = view.findViewById(R.id.imgIcon);
                tvTitle = view.findViewById(R.id.tvTitle);
                lineView = view.findViewById(R.id.lineView);
            }

        }
    }


    public interface AddDynamicAdapterListener {
        void onItemClick(int position);
    }

}

/*
 * Shows a single-choice list of labels, where the chosen row gets a visible line and a white
 * background. selectedIndex starts at 0, so the first row is chosen until a label is tapped. A tap
 * stores that position and calls notifyDataSetChanged, which rebinds every row and moves the
 * highlight.
 */
package com.zenleria.quankong.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenleria.quankong.R;

import java.util.ArrayList;
import java.util.List;

public class CatoryLeftAdapter extends RecyclerView.Adapter<CatoryLeftAdapter.MyViewHolder> {
    Context context;
    List<String> list = new ArrayList<>();
    int selectedIndex;

    public CatoryLeftAdapter(Context context) {
        this.context = context;
    }

    public void setArrayData(List<String> list) {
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
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_catory_left, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.tvTitle.setText(list.get(position));

        // Only the text view takes the tap, not the whole row, and the new choice stays inside
        // this adapter since no listener is called.
        holder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = position;
                notifyDataSetChanged();
            }
        });

        // Both branches set visibility and background, because a recycled holder may still carry
        // the other state.
        if (selectedIndex == position) {
            holder.lineView.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.lineView.setVisibility(View.INVISIBLE);
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.backcolor));
        }


    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        View lineView;

        public MyViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            lineView = view.findViewById(R.id.lineView);
        }
    }
}

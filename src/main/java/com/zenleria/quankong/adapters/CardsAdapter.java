/*
 * Lists one header row at position 0 followed by card rows, each bound from a string map. The
 * position alone picks the row kind: getItemViewType gives 0 for the first row and 1 for every
 * other. That value chooses both the layout and the map keys read in bind. setArrayData keeps the
 * caller's list by reference.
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

public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.MyViewHolder> {
    Context context;
    List<Map<String, String>> list = new ArrayList<>();

    public CardsAdapter(Context context) {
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
        // The first map is always used as the header whatever it holds, so the cards begin at the
        // second entry; an empty list shows no rows.
        return position == 0 ? 0 : 1;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 0){
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_cards1, parent, false));
        }else{
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_cards2, parent, false));
        }


    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        Map<String, String> map = list.get(position);
        int type = getItemViewType(position);
        if (type == 0){
            holder.tvTitle.setText(map.get("tvTitle"));
            holder.tvDetails.setText(map.get("tvDetails"));
        }else{
            ImageUtil.loadImageWithUrl(map.get("imgIcon"), holder.imgIcon);
            holder.tvType.setText(map.get("tvType"));
            holder.tvTitle.setText(map.get("tvTitle"));
        }

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle,tvDetails,tvType;
        ImageView imgIcon;
        View lineView;

        /**
         * All four lookups run for both layouts, and findViewById gives null for an id the layout
         * lacks. Bind uses only the fields of its own type: tvTitle and tvDetails for the header,
         * and imgIcon, tvType and tvTitle for cards.
         */
        public MyViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvDetails = view.findViewById(R.id.tvDetails);
            tvType = view.findViewById(R.id.tvType);
            imgIcon  = view.findViewById(R.id.imgIcon);
        }
    }
}

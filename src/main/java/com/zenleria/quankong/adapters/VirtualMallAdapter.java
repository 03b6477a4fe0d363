/*
 * Lists virtual mall items in a RecyclerView, each row a string map whose "type" key chooses
 * between a product cell (type 1) and a 20dp blank spacer for any other value. MyViewHolder finds
 * the cell's widgets only for type 1, and onBindViewHolder fills icon, name, cost and held amount
 * from the map and hooks the buy button to the listener with the row's position. Spacers keep
 * their type but have no widgets, so binding leaves them untouched.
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

public class VirtualMallAdapter extends RecyclerView.Adapter<VirtualMallAdapter.MyViewHolder> {

    /**
     * Rows in display order; setArrayData stores the caller's list itself, so the caller notifies
     * the adapter after replacing or changing it.
     */
    List<Map<String,String>> list = new ArrayList<>();
    Context context;

    /**
     * Told which row's buy button was pressed; while null, presses do nothing.
     */
    VritualMallAdapterListener listener;

    public void setListener(VritualMallAdapterListener listener){
        this.listener = listener;
    }

    public VirtualMallAdapter(Context context){
        this.context = context;
    }

    public void setArrayData(List<Map<String,String>> data){
        this.list = data;
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A missing or non-numeric "type" throws NumberFormatException, including when
        // onBindViewHolder checks the following row.
        String type = this.list.get(position).get("type");
        return Integer.parseInt(type);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(this.context).inflate(R.layout.cell_virtual_mall, viewGroup, false);
            return new MyViewHolder(v,viewType);
        } else {
            View v = new View(context);
            int h = (int) context.getResources().getDimension(R.dimen.dp_20);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
            v.setLayoutParams(lp);
            return new MyViewHolder(v,viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {

        Map<String, String> map = this.list.get(position);

        if (myViewHolder.viewType == 1) {
            ImageUtil.loadImageWithUrl(map.get("imgIcon"),myViewHolder.imgIcon);
            myViewHolder.tvName.setText(map.get("tvName"));
            myViewHolder.tvCost.setText(map.get("tvCost"));
            myViewHolder.tvHold.setText(map.get("tvHold"));
            // Only the buy label is clickable, not the whole row; position is the one captured
            // when this row was bound.
            myViewHolder.tvBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemBuyClick(position);
                    }
                }
            });
        }

        // hide the divider on the last row and before spacer rows
        if (myViewHolder.lineView != null) {
            // Any type other than 1 is drawn as a spacer.
            myViewHolder.lineView.setVisibility(
                    position+1 == list.size() || getItemViewType(position+1) != 1
                            ? View.INVISIBLE : View.VISIBLE
            );
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Type this holder was created for, checked by onBindViewHolder to tell product cells from
         * spacers.
         */
        int viewType;

        ImageView imgIcon;
        TextView tvName,tvCost,tvHold,tvBuy;
        /**
         * Divider of a product cell; it is hidden on the last row and before any spacer, so for
         * rows of types [1, 1, 0] only row 0 shows it.
         */
        View lineView;

        public MyViewHolder(View view,int viewType) {
            super(view);
            this.viewType = viewType;
            if (viewType == 1) {
                imgIcon = view.findViewById(R.id.imgIcon);
                tvName = view.findViewById(R.id.tvName);
                tvCost = view.findViewById(R.id.tvCost);
                tvHold = view.findViewById(R.id.tvHold);
                tvBuy = view.findViewById(R.id.tvBuy);
                lineView = view.findViewById(R.id.lineView);
            }
        }
    }

    /**
     * Receives the adapter position of the row whose buy button was pressed.
     */
    public interface VritualMallAdapterListener {
        void onItemBuyClick(int pos);
    }
}

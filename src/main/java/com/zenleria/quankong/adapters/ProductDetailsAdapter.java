/*
 * Turns a list of string maps into a product-details screen made of fixed row kinds. Each map's
 * "type" value is parsed to pick a view type. onCreateViewHolder then either builds the view in
 * code (a KSlideView, an ImageView, or a grey spacer) or inflates one of the numbered
 * cell_product_details layouts. onBindViewHolder writes nothing into the rows, so each cell shows
 * only what its view or layout holds once created. The data must be set with setArrayData before
 * the RecyclerView asks for rows.
 */
package com.zenleria.quankong.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.views.customviews.KSlideView.KSlideView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductDetailsAdapter extends RecyclerView.Adapter<ProductDetailsAdapter.MyViewHolder> {
    /**
     * Replaced by reference in setArrayData, not copied. The caller must call notifyDataSetChanged
     * itself, because nothing here notifies the RecyclerView.
     */
    List<Map<String, String>> list = new ArrayList<>();
    Context mContext;

    public ProductDetailsAdapter(Context mContext
    ) {
        this.mContext = mContext ;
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
        // Each map needs a numeric "type" entry. A missing or non-numeric value makes
        // Integer.parseInt throw a NumberFormatException while the list lays out.
        return Integer.parseInt(list.get(position).get("type"));
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // Types 2–5, 7 and 8 inflate the layout with the matching number. Types 1 and 6 are built
        // in code. Any other number, including 0, falls to the spacer at the end.
        if (viewType == 1){

            int h = (int) mContext.getResources().getDimension(R.dimen.dp_360);
            KSlideView slideView = new KSlideView(mContext);
            // Giving the code-built view a resource id lets findViewById(R.id.slideView) locate
            // it, just as it would for an inflated view.
            slideView.setId(R.id.slideView);
            slideView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));

            return new MyViewHolder(slideView, viewType);
        }else if (viewType == 2){

            View view = LayoutInflater.from(mContext).inflate(R.layout.cell_product_details2, parent, false);
            return new MyViewHolder(view,viewType);
        }else if (viewType == 3){

            View view = LayoutInflater.from(mContext).inflate(R.layout.cell_product_details3, parent, false);
            return new MyViewHolder(view,viewType);
        }else if (viewType == 4){

            View view = LayoutInflater.from(mContext).inflate(R.layout.cell_product_details4, parent, false);
            return new MyViewHolder(view,viewType);
        }else if (viewType == 5){

            View view = LayoutInflater.from(mContext).inflate(R.layout.cell_product_details5, parent, false);
            return new MyViewHolder(view,viewType);
        }else if (viewType == 6) {
            ImageView imgView = new ImageView(mContext);
            imgView.setId(R.id.imgIcon);
            imgView.setBackgroundColor(Color.parseColor("#E2E2E2"));
            // The minimum height is in raw pixels, not a dimen resource, so the grey placeholder
            // keeps 1000 px on every screen density until its content is larger.
            imgView.setMinimumHeight(1000);
            imgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new MyViewHolder(imgView, viewType);
        }else if (viewType == 7){

            View view = LayoutInflater.from(mContext).inflate(R.layout.cell_product_details7, parent, false);
            return new MyViewHolder(view,viewType);
        }else if (viewType == 8){

            View view = LayoutInflater.from(mContext).inflate(R.layout.cell_product_details8, parent, false);
            return new MyViewHolder(view,viewType);
        }else {
            // Fallback spacer: a full-width strip, dp_15 tall, filled with the backcolor resource.
            View view = new View(mContext);
            int h = (int) mContext.getResources().getDimension(R.dimen.dp_15);
            view.setBackgroundResource(R.color.backcolor);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            return new MyViewHolder(view, viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        int viewType;

        /**
         * The type is kept on the holder so each row remembers which branch created it.
         */
        public MyViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;
        }
    }
}

/*
 * Flattens one category's banner image, title and product list into a single row list for a
 * RecyclerView. setArrayData builds arrayData from an optional banner map typed 0, an optional
 * title map typed 1, and product lists of up to three maps each. getItemViewType reads the type
 * back from a map, or returns 2 for a list. onCreateViewHolder builds the banner and title views
 * in code and inflates a three-slot layout for product rows. onBindViewHolder casts each entry by
 * that same type, and a tap on any product opens ProductDetailsActivity.
 */
package com.zenleria.quankong.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.utils.ImageUtil;
import com.zenleria.quankong.views.ProductDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatoryRightAdapter extends RecyclerView.Adapter<CatoryRightAdapter.MyViewHolder> {
    Context context;
    /**
     * Left as a raw List because it holds both Map entries for the banner and title and List rows
     * of products; getItemViewType tells which cast bind must use.
     */
    List arrayData = new ArrayList<>();

    public CatoryRightAdapter(Context context) {
        this.context = context;
    }

    public void setArrayData(String imgIcom, String tvTitle, List<Map<String, String>> list) {
        // Rebuilt on each call, and a null or empty image or title string skips that row. For
        // example, a banner, a title and 7 products give 5 entries: banner, title, then rows of 3,
        // 3 and 1.
        arrayData.clear();
        if (!TextUtils.isEmpty(imgIcom)) {
            Map<String, String> map = new HashMap<>();
            map.put("imgIcom", imgIcom);
            map.put("type", 0 + "");
            arrayData.add(map);
        }
        if (!TextUtils.isEmpty(tvTitle)) {
            Map<String, String> map = new HashMap<>();
            map.put("tvTitle", tvTitle);
            map.put("type", 1 + "");
            arrayData.add(map);
        }
        // products are grouped three per row
        List<Map<String, String>> row = null;
        for (int i = 0; i < list.size(); i++) {
            Map<String, String> map = list.get(i);
            if (i % 3 == 0) {
                row = new ArrayList<>();
                arrayData.add(row);
            }
            // row is never null here, because i == 0 always creates it first.
            row.add(map);
        }
    }

    @Override
    public int getItemCount() {
        return arrayData.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = arrayData.get(position);
        if (obj instanceof Map) {
            Map<String, String> map = (Map<String, String>) obj;
            return Integer.parseInt(map.get("type"));
        } else {
            return 2;
        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            ImageView imgIcom = new ImageView(context);
            // The id is needed because MyViewHolder finds its fields with findViewById, which also
            // matches the view itself, so this bare ImageView is found as imgIcom.
            imgIcom.setId(R.id.imgIcom);
            imgIcom.setScaleType(ImageView.ScaleType.FIT_XY);

            int padding = (int) context.getResources().getDimension(R.dimen.dp_14);
            imgIcom.setPadding(padding, padding, padding, padding);
            int height = (int) context.getResources().getDimension(R.dimen.dp_130);
            imgIcom.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return new MyViewHolder(imgIcom);
        } else if (viewType == 1) {
            TextView tvTitle = new TextView(context);
            tvTitle.setId(R.id.tvTitle);
            tvTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tvTitle.setTextSize(16);
            // setFakeBoldText draws the text bold through the Paint without needing a bold
            // typeface.
            tvTitle.getPaint().setFakeBoldText(true);
            int left = (int) context.getResources().getDimension(R.dimen.dp_15);
            tvTitle.setPadding(left, 0, 0, 0);
            tvTitle.setTextColor(Color.parseColor("#000000"));
            return new MyViewHolder(tvTitle);
        } else {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_catory_right, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        int type = getItemViewType(position);
        if (type == 0) {
            Map<String, String> map = (Map<String, String>) arrayData.get(position);
            ImageUtil.loadImageWithUrl(map.get("imgIcom"), holder.imgIcom);
        } else if (type == 1) {
            Map<String, String> map = (Map<String, String>) arrayData.get(position);
            holder.tvTitle.setText(map.get("tvTitle"));
        } else {
            List<Map<String, String>> data = (List<Map<String, String>>) arrayData.get(position);

            ImageView[] imgIcoms = new ImageView[]{holder.imgIcom, holder.imgIcom1, holder.imgIcom2};
            TextView[] tvTitles = new TextView[]{holder.tvTitle, holder.tvTitle1, holder.tvTitle2};

            // Only as many slots as the row has products are bound and shown. In a short last row,
            // the slots past that are hidden.
            for (int i = 0, len = Math.min(data.size(), 3); i < len; i++) {

                Map<String, String> map = data.get(i);

                ImageUtil.loadImageWithUrl(map.get("imgIcom"), imgIcoms[i]);
                tvTitles[i].setText(map.get("tvTitle"));

                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The intent carries no extras, so every product slot starts
                        // ProductDetailsActivity in the same way.
                        context.startActivity(new Intent(context, ProductDetailsActivity.class));
                    }
                };

                imgIcoms[i].setOnClickListener(listener);
                tvTitles[i].setOnClickListener(listener);
                // Set back to visible because a recycled holder may still have slots hidden by an
                // earlier short row.
                imgIcoms[i].setVisibility(View.VISIBLE);
                tvTitles[i].setVisibility(View.VISIBLE);
            }
            // For a last row with 1 product, slots 1 and 2 become INVISIBLE, which keeps their
            // space in the layout, unlike GONE.
            for (int i = Math.min(data.size(), 3); i < 3; i++) {
                imgIcoms[i].setVisibility(View.INVISIBLE);
                tvTitles[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        TextView tvTitle1;
        TextView tvTitle2;
        ImageView imgIcom;
        ImageView imgIcom1;
        ImageView imgIcom2;


        /**
         * Each view type fills only the fields its view holds: the banner holder gets imgIcom, the
         * title holder gets tvTitle, and the inflated product layout is searched for all six ids.
         */
        public MyViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            imgIcom = view.findViewById(R.id.imgIcom);
            tvTitle1 = view.findViewById(R.id.tvTitle1);
            imgIcom1 = view.findViewById(R.id.imgIcom1);
            tvTitle2 = view.findViewById(R.id.tvTitle2);
            imgIcom2 = view.findViewById(R.id.imgIcom2);
        }
    }
}

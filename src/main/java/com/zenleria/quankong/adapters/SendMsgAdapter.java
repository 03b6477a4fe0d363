/*
 * Shows chat messages from maps with Object values, choosing a layout by the map's "type" string.
 * Binding fills whichever of tvText, imgHead and imgContent the chosen layout holds. Text is drawn
 * through TextUtil.setImageText, and the bubble width is set to the measured text width plus a
 * padding that shrinks by dp_28 per embedded image, capped at dp_200. Taps on the text or image
 * content go to ContentClickListener, and taps on the head image go to ImageHeadClickListener.
 * Whole-row taps go to RowClickListener when one is set at bind time.
 */
package com.zenleria.quankong.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.utils.ImageUtil;
import com.zenleria.quankong.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SendMsgAdapter extends RecyclerView.Adapter<SendMsgAdapter.MyViewHolder> {
    /**
     * These two are read when a tap happens, so setting them after binding still takes effect. A
     * null listener ignores the tap.
     */
    ContentClickListener contentClickListener;
    ImageHeadClickListener imageHeadClickListener;

    RowClickListener rowClickListener;

    public void setRowClickListener(RowClickListener rowClickListener) {
        this.rowClickListener = rowClickListener;
    }

    List<Map<String, Object>> list = new ArrayList<>();
    Context mContext;

    public void setContentClickListener(ContentClickListener contentClickListener
    ) {
        this.contentClickListener = contentClickListener;
    }

    public  void setImageHeadClickListener(ImageHeadClickListener imageHeadClickListener) {
        this.imageHeadClickListener = imageHeadClickListener;
    }

    public SendMsgAdapter(Context mContext
    ) {
        this.mContext = mContext ;
    }

    public void setArrayData(List<Map<String, Object>> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The "type" value must be stored as a String. Any other object type throws
        // ClassCastException, and a missing one makes parseInt throw.
        return Integer.parseInt((String) list.get(position).get("type"));
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // Types 0, 1, 2, 3, 5 and 6 each inflate their own layout. Every layout goes through the
        // same holder, which keeps whichever of the three views it finds.
        if (viewType == 0){
            View view = LayoutInflater.from(mContext).inflate(R.layout.cell_send_msg1, parent, false);
            return new MyViewHolder(view);
        }else if (viewType == 1) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.cell_send_msg2, parent, false);
            return new MyViewHolder(view);
        }else if (viewType == 2) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.cell_send_msg3, parent, false);
            return new MyViewHolder(view);
        }else if (viewType == 3) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.cell_send_msg4, parent, false);
            return new MyViewHolder(view);
        }else if (viewType == 5) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.cell_send_msg5, parent, false);
            return new MyViewHolder(view);
        }else if (viewType == 6) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.cell_send_msg6, parent, false);
            return new MyViewHolder(view);
        }else {
            // 其他类型使用与类型 0 相同的布局
            View view = LayoutInflater.from(mContext).inflate(R.layout.cell_send_msg1, parent, false);
            return new MyViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Map<String, Object> message = list.get(position);
        // Each view is null-checked because a layout may lack tvText, imgHead or imgContent, and
        // findViewById returns null for missing ids.
        if (holder.tvText != null) {
            // A missing or null "tvText" becomes an empty string, so the text length and measuring
            // below never see null.
            String text = message.get("tvText") == null ? "" : (String) message.get("tvText");
            // The return value is the number of images TextUtil placed in the text. It feeds the
            // padding calculation below.
            int imgCount = TextUtil.setImageText(mContext, text, holder.tvText);

            Rect bounds = new Rect();
            // Bounds are measured on the raw string with the TextView's paint. For an empty string
            // the width is 0, so the bubble width equals the padding alone.
            holder.tvText.getPaint().getTextBounds(text, 0, text.length(), bounds);
            //使用text的宽设置它的布局
            int padding = (int)mContext.getResources().getDimension(R.dimen.dp_33) - (int)mContext.getResources().getDimension(R.dimen.dp_28) * imgCount;
            // The cast requires tvText's parent in every layout to be a LinearLayout. Otherwise
            // this line throws ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tvText.getLayoutParams();
            int w = (int) mContext.getResources().getDimension(R.dimen.dp_200);
            // Taking dp as units: text 100 wide with one image gives padding 33 − 28 = 5, so the
            // width is 105. Text 190 wide with no images gives 223, which is at least 200, so the
            // width is capped at 200.
            if ((bounds.width() + padding) < w) {
                params.width = (bounds.width() + padding);
                holder.tvText.setLayoutParams(params);
            }else {
                params.width = w;
                holder.tvText.setLayoutParams(params);
            }

            // Reports the position captured at the last bind, not a live adapter position.
            holder.tvText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contentClickListener != null) {
                        contentClickListener.contentClick(position);
                    }
                }
            });
        }
        if (holder.imgContent != null) {
            ImageUtil.loadImageWithUrl((String) message.get("imgContent"), holder.imgContent, R.drawable.error);
            holder.imgContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contentClickListener != null) {
                        contentClickListener.contentClick(position);
                    }
                }
            });
        }
        if (holder.imgHead != null) {
            ImageUtil.loadImageWithUrl((String) message.get("imgHead"), holder.imgHead, R.drawable.default_head);
            holder.imgHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageHeadClickListener != null) {
                        imageHeadClickListener.imageHeadClick(position);
                    }
                }
            });
        }
        // Attached only if a row listener exists at bind time. Rows bound earlier get it once they
        // are rebound.
        if (rowClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rowClickListener.itemClick(holder.itemView);
                }
            });
        }

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvText;
        ImageView imgHead;
        ImageView imgContent;

        /**
         * All three lookups run for every layout, so fields for views a layout lacks stay null.
         */
        public MyViewHolder(View view) {
            super(view);

            tvText =(TextView) view.findViewById(R.id.tvText);
            imgHead =(ImageView) view.findViewById(R.id.imgHead);
            imgContent =(ImageView) view.findViewById(R.id.imgContent);
        }
    }

    /**
     * Receives the bound position of a tapped text bubble or content image.
     */
    public interface ContentClickListener {
        void contentClick(int position);
    }

    /**
     * Receives the bound position of a tapped head image.
     */
    public interface ImageHeadClickListener {
        void imageHeadClick(int position);
    }
    /**
     * Receives the row's root view instead of a position.
     */
    public interface RowClickListener {
        void itemClick(View view);
    }
}

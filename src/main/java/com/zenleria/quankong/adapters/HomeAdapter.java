/*
 * Builds a scrolling home screen from one mixed list whose row kind is fixed by position: a banner
 * slider at 0, two rows of menu icons at 1 and 2, a header row at 3, and product rows from 4 on.
 * setArrayData flattens the slide, menu and product data into that list. onCreateViewHolder and
 * MyViewHolder build and look up the views for each kind, and onBindViewHolder fills them and
 * wires clicks. Most clicks start a web view or another screen through the adapter's context.
 * Banner clicks read indexBanners, which callers assign directly and setArrayData never sets.
 */
package com.zenleria.quankong.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.utils.ImageUtil;
import com.zenleria.quankong.utils.UIUtils;
import com.zenleria.quankong.views.HappyCurrencyActivity;
import com.zenleria.quankong.views.RoomsActivity;
import com.zenleria.quankong.views.TourismActivity;
import com.zenleria.quankong.views.customviews.KSlideView.KSlideView;
import com.zenleria.quankong.views.customviews.RoundAngleFrameLayout;
import com.zenleria.quankong.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {
    /**
     * Raw list holding four element kinds: the slide list, menu rows as lists of up to four maps,
     * one header string, and one map per product; onBindViewHolder casts each element according to
     * its position.
     */
    List                        list      = new ArrayList<>();
    Context                     context;
    List<String>                slideData;
    List<Map<String, String>>   menuData;
    List<Map<String, String>>   productsData;
    /**
     * Read only by the banner click listener, with the listener's index minus one, so it must be
     * assigned by the caller before banners are tapped.
     */
    public List<Map<String, String>>   indexBanners;

    public HomeAdapter(Context context) {
        this.list     = new ArrayList<>();
        this.context  = context;
    }
    /**
     * Rebuilds the list in place but calls no notify method, so callers must tell the adapter the
     * data changed. A null menuData or productsData throws on size() or addAll.
     */
    public void setArrayData(List<String> slideData, List<Map<String, String>> menuData, List<Map<String, String>> productsData) {
        this.list.clear();
        this.slideData      = slideData;
        this.menuData       = menuData;
        this.productsData   = productsData;

        list.add(slideData);
        // menu entries are grouped into rows of four
        List<Map<String, String>> row = new ArrayList<>();
        // A new row starts at every multiple of four. For example, 6 menu entries give rows of 4
        // and 2, so the list becomes slides, row, row, header, products. getItemViewType expects
        // exactly two rows, which means 5 to 8 menu entries.
        for(int i = 0; i < menuData.size(); i ++) {
            if(i % 4 == 0) {
                row = new ArrayList<>();
                list.add(row);
            }
            row.add(menuData.get(i));
        }
        // Only a placeholder at position 3; the header binding never reads this string.
        list.add("这是一个header");
        list.addAll(productsData);
    }
    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view types match getItemViewType: 0 builds the slider in code, 1 and 2 inflate the
        // menu and header layouts, and every other type inflates the product layout.
        switch (viewType) {
            case 0:
                KSlideView slideView = new KSlideView(parent.getContext());
                // The slider is created without a layout file, so its height (dp_200) and
                // page-indicator spacing (dp_15) come from dimension resources here.
                slideView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) parent.getContext().getResources().getDimension(R.dimen.dp_200)));
                slideView.getPageCotrol().setSpace((int) parent.getContext().getResources().getDimension(R.dimen.dp_15));
                return new MyViewHolder(slideView, viewType);
            case 1:
                return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_home_1, parent, false), viewType);
            case 2:
                return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_home_2, parent, false), viewType);
            default:
                return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_home_3, parent, false), viewType);
        }

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The type is recomputed from the position rather than taken from the holder; both come
        // from the same mapping.
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            holder.slideView.setArrayData(slideData);
            // A new listener replaces the old one on each bind. The tapped index is shifted down
            // by one to pick from indexBanners, and any exception, such as a null list or an
            // out-of-range index, is swallowed so the tap does nothing.
            holder.slideView.setOnSlideViewListener(new KSlideView.OnSlideViewListener() {
                @Override
                public void itemClick(int index, String imgName) {
                    try {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", indexBanners.get(index - 1).get("url"));
                        context.startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });
        } else if (viewType == 1) {
            // Only row.size() cells are filled, so in a short row the unused image and title views
            // keep whatever they showed before.
            List<Map<String, String>> row = (List<Map<String, String>>) list.get(position);
            for(int i = 0; i < row.size(); i ++) {
                ImageUtil.loadImageWithUrl(row.get(i).get("image"), holder.imgViews.get(i));
                holder.tvViews.get(i).setText(row.get(i).get("title"));
                LinearLayout itemView = (LinearLayout) holder.itemView;
                // The padding is set on every pass of the loop, though it only depends on
                // position: the first menu row gets a larger top padding (dp_30 against dp_10).
                if(position == 1) {
                    itemView.setPadding(0, (int) context.getResources().getDimension(R.dimen.dp_30), 0, (int) context.getResources().getDimension(R.dimen.dp_10));
                } else {
                    itemView.setPadding(0, (int) context.getResources().getDimension(R.dimen.dp_10), 0, (int) context.getResources().getDimension(R.dimen.dp_10));
                }
                // Click targets depend only on position and column, not on the menu entry's data,
                // so reordering menuData changes icons and titles but not where a tap goes.
                if(position == 1 && i == 0) {
                    holder.imgViews.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("url", "http://portal.example/mobile/apply.php");
                            context.startActivity(intent);
                        }
                    });
                }
                if(position == 1 && i == 1) {
                    holder.imgViews.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, RoomsActivity.class);
                            context.startActivity(intent);
                        }
                    });
                }

                if(position == 1 && i == 2) {
                    holder.imgViews.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("url", "http://portal.example/mobile/adv.php?act=all_adv_list");
                            context.startActivity(intent);
                        }
                    });
                }
                if(position == 1 && i == 3) {
                    holder.imgViews.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("url", "http://portal.example/mobile/pro_search.php");
                            context.startActivity(intent);
                        }
                    });
                }

                // Same scheme for the second menu row: columns 0 to 3 each get a fixed
                // destination, two of them in native screens instead of the web view.
                if(position == 2 && i == 0) {
                    holder.imgViews.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("url", "http://portal.example/mobile/userinfo.php?act=circle");
                            context.startActivity(intent);
                        }
                    });
                }
                if(position == 2 && i == 1) {
                    holder.imgViews.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, HappyCurrencyActivity.class);
                            context.startActivity(intent);
                        }
                    });
                }

                if(position == 2 && i == 2) {
                    holder.imgViews.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, TourismActivity.class);
                            intent.putExtra("url", "http://www.ctrip.com/");
                            context.startActivity(intent);
                        }
                    });
                }



                if(position == 2 && i == 3) {
                    holder.imgViews.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("url", "http://portal.example/mobile/catalog.php");
                            context.startActivity(intent);
                        }
                    });
                }

            }

        } else if (viewType == 3) {
            // Radii are cleared first because holders are recycled: a holder that was once the top
            // or bottom row would otherwise keep its rounded corners when shown in a middle row.
            int radius = (int) context.getResources().getDimension(R.dimen.dp_7);
            holder.groupLeft.setRadius(0f);
            holder.groupRight.setRadius(0f);
            // The first product row, at position 4, gets rounded top corners, and the last row
            // rounded bottom corners. The rows between keep square corners.
            if(position == 4) {
                holder.groupLeft.topLeftRadius = radius;
                holder.groupLeft.topRightRadius = radius;
                holder.groupRight.topLeftRadius = radius;
                holder.groupRight.topRightRadius = radius;
            } else if (position == list.size() - 1) {
                holder.groupLeft.bottomLeftRadius = radius;
                holder.groupLeft.bottomRightRadius = radius;
                holder.groupRight.bottomLeftRadius = radius;
                holder.groupRight.bottomRightRadius = radius;
            }
            // Captured as final so the left click listener reads the map bound at this position.
            final Map<String, String> item = (Map<String, String>) list.get(position);
            ImageUtil.loadImageWithUrl(item.get("imgLeft"), holder.imgLeft);
            ImageUtil.loadImageWithUrl(item.get("imgRight"), holder.imgRight);
            holder.tvLeft.setText(item.get("tvLeft"));
            // An empty or missing leftUrl shows a toast instead of opening the web view.
            holder.groupLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    String url = item.get("leftUrl");
                    if (!TextUtils.isEmpty(url)) {
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                    } else {
                        UIUtils.toastLongMessage("该宝贝不存在");
                    }
                }
            });
            holder.groupRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    // Reads the product by offset instead of through item; position minus 4 is the
                    // same map because products start at list index 4. The position captured at
                    // bind time is used, not the holder's current one.
                    String url = productsData.get(position - 4).get("rightUrl");
                    if (!TextUtils.isEmpty(url)) {
                        intent.putExtra("url", url);
                        context.startActivity(intent);
                    } else {
                        UIUtils.toastLongMessage("没有该广告");
                    }
                }
            });
        } else if (viewType == 2) {
            // Null checks guard layouts that lack these ids, since findViewById returns null for a
            // missing view.
            if (holder.mallGroup != null) {
                holder.mallGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", "http://portal.example/mobile/catalog.php");
                        context.startActivity(intent);
                    }
                });
            }
            if(holder.advertisingGroup != null) {
                holder.advertisingGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", "http://portal.example/mobile/adv.php?act=all_adv_list");
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The mapping is purely positional and ignores the list contents, which is why
        // setArrayData must produce exactly two menu rows.
        switch (position) {
            case 0: return 0;
            case 1: return 1;
            case 2: return 1;
            case 3: return 2;
            default: return 3;
        }
    }

    /**
     * Only the fields for the holder's type are filled; the rest stay null, so binding code must
     * read only the fields of the matching type.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        KSlideView                slideView;
        List<ImageView>           imgViews;
        List<TextView>            tvViews;

        LinearLayout advertisingGroup;
        LinearLayout mallGroup;

        ImageView              imgLeft;
        TextView               tvLeft;
        ImageView              imgRight;
        RoundAngleFrameLayout   groupLeft;
        RoundAngleFrameLayout    groupRight;

        public MyViewHolder(View view, int type) {
            super(view);
            if (type == 0) {
                this.slideView = (KSlideView) view;
            } else if(type == 1) {
                // The two arrays are parallel: index i pairs the i-th image with the i-th title,
                // and onBindViewHolder uses the same index as the column within a menu row.
                int[] imgIds    = new int[]{R.id.image1, R.id.image2, R.id.image3, R.id.image4};
                int[] tvIds     = new int[]{R.id.title1, R.id.title2, R.id.title3, R.id.title4};
                this.imgViews   = new ArrayList<>();
                this.tvViews    = new ArrayList<>();
                for(int i = 0; i < imgIds.length; i ++) {
                    imgViews.add((ImageView) view.findViewById(imgIds[i]));
                    tvViews.add((TextView) view.findViewById(tvIds[i]));
                }
            } else if (type == 2) {
                this.mallGroup          = (LinearLayout) view.findViewById(R.id.mallGroup);
                this.advertisingGroup   = (LinearLayout) view.findViewById(R.id.advertisingGroup);
            } else if (type == 3) {
                // No casts are needed because findViewById is generic, unlike the casts used for
                // types 1 and 2.
                this.imgLeft            = view.findViewById(R.id.imgLeft);
                this.tvLeft             = view.findViewById(R.id.tvLeft);
                this.imgRight           = view.findViewById(R.id.imgRight);
                this.groupLeft          = view.findViewById(R.id.groupLeft);
                this.groupRight         = view.findViewById(R.id.groupRight);
            }
        }
    }
}

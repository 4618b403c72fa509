/*
 * A horizontal strip of images loaded from a list of URL strings. The constructor first inflates
 * the layout into this view and finds the RecyclerView. Only then can initView attach a horizontal
 * LinearLayoutManager, a spacing decoration and the inner adapter. The spacing argument is in dp
 * and is converted to pixels once, at construction. New data goes through notifyDataSetChanged,
 * which hands the list to the adapter and redraws every item.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.utils.BitmapUtils;
import com.velvonex.sdk.utils.DensityUtil;

import java.util.ArrayList;

public class GiftView extends RelativeLayout {
    private RecyclerView recyclerView;
    private ItemAdapter itemAdapter;
    private Context mContext;
    private ArrayList<String> recyclerViewItems;
    /**
     * Gap between items in dp, passed through DensityUtil.dip2px before it reaches
     * SpacesItemDecoration.
     */
    private int spaces;

    public GiftView(Context context, ArrayList<String> data, int spaces) {
        super(context);
        mContext = context;
        this.spaces = spaces;
        recyclerViewItems = data;
        LayoutInflater.from(getContext()).inflate(R.layout.velvonex_gift_view, this);
        initVariable();
        initView();
    }

    private void initView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager); //设置横向布局
        recyclerView.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(mContext, spaces)));    //设置item间距
        itemAdapter = new ItemAdapter(getContext(), recyclerViewItems);
        recyclerView.setAdapter(itemAdapter);
    }

    private void initVariable() {
        recyclerView = (RecyclerView) this.findViewById(R.id.gift_recyclerView);
    }

    /**
     * The outer view and the adapter keep the same list reference. Passing null leaves the strip
     * empty, because getItemCount returns 0 for null.
     */
    public void notifyDataSetChanged(ArrayList<String> items) {
        recyclerViewItems = items;
        itemAdapter.setItems(items);
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {
        private Context context;
        private ArrayList<String> recyclerViewItems;

        ItemAdapter(Context context, ArrayList<String> items) {
            this.context = context;
            recyclerViewItems = items;
        }

        public void setItems(ArrayList<String> items) {
            recyclerViewItems = items;
            notifyDataSetChanged();
        }

        @Override
        public ItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // With a null parent, the LayoutParams in the item root's XML are not used by the
            // RecyclerView.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.velvonex_gift_item_view, null);
            ItemAdapter.ViewHolder vh = new ItemAdapter.ViewHolder(v);
            return vh;
        }


        @Override
        public void onBindViewHolder(ItemAdapter.ViewHolder holder, final int position) {
            final String url = recyclerViewItems.get(position);
            // Holders are recycled, so the tag is rewritten on every bind to hold the current
            // position.
            holder.itemView.setTag(position);
            // Image loading is handed to BitmapUtils with the adapter's context and the holder's
            // ImageView.
            BitmapUtils.glideImageview(context, url, holder.giftImg);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items, so no bind is attempted.
            return recyclerViewItems == null ? 0 : recyclerViewItems.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView giftImg;

            ViewHolder(View itemView) {
                super(itemView);
                giftImg = itemView.findViewById(R.id.gift_img);
            }
        }
    }
}

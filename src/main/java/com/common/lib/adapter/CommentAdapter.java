/*
 * Feeds a list widget one row per string, though the strings only set the row count and are never
 * shown. Each row shows one image: the show drawable for positions up to goodCount and the hide
 * drawable after. The layout and view ids are looked up by name through ResourceIds, and each
 * reused row keeps its ImageView in a holder stored in the view tag.
 */
package com.common.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.common.lib.R;
import com.common.lib.eightdroughtutils.ResourceIds;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

    /**
     * Highest position drawn with the show image; the default -1 hides every row, and a value of 2
     * shows rows 0, 1 and 2 and hides the rest.
     */
    public int goodCount = -1;
    private List<String> items;
    private Context context;

    public CommentAdapter(Context context , List<String> items) {
        this.context=context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceIds.getLayoutId(context,"comment_item"), parent, false);
            holder = new CommentViewHolder();
            holder.imageView = convertView.findViewById(ResourceIds.getViewId(context,"good_reputation_image"));
            convertView.setTag(holder);

        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        if(position <= goodCount) {
            holder.imageView.setImageResource(R.drawable.good_reputation_show);
        }else {
            holder.imageView.setImageResource(R.drawable.good_reputation_hide);
        }

        return convertView;
    }

    public class CommentViewHolder {
        ImageView imageView;
    }
}

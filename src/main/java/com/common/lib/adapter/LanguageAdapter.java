/*
 * Adapts a list of strings to list rows, each row showing its string in a single text view. The
 * row layout and text view are looked up by name through ResourceIds, and each inflated row keeps
 * its TextView in a holder in the view tag, so the view lookup runs once per inflated row.
 */
package com.common.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.common.lib.eightdroughtutils.ResourceIds;

import java.util.List;

public class LanguageAdapter extends BaseAdapter {
    private List<String> items;
    private Context context;

    public LanguageAdapter(List<String> items, Context context) {
        this.items = items;
        this.context = context;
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
        LanguageViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceIds.getLayoutId(context,"switchlanguage_item"), parent, false);
            holder = new LanguageViewHolder();
            holder.textView = convertView.findViewById(ResourceIds.getViewId(context,"language_item_text"));
            // The else branch reads this tag back, so every convertView passed to getView has to
            // be a row built here that carries the holder.
            convertView.setTag(holder);

        } else {
            holder = (LanguageViewHolder) convertView.getTag();
        }

        holder.textView.setText(items.get(position));

        return convertView;
    }

    public class LanguageViewHolder {
        TextView textView;
    }
}

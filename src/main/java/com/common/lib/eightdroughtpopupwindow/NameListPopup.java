/*
 * Shows the caller's account list in a drop-down without copying it. The constructor builds the
 * content view and adapter once. Each showAsDropDown sizes the popup to its anchor and refreshes
 * the rows, so changes the caller made to the list since the last show appear. A delete hands the
 * shared list to the listener for editing, then refreshes and closes.
 */
package com.common.lib.eightdroughtpopupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.lib.eightdroughtentity.EightdRoughtSelectPhone;
import com.common.lib.eightdroughtlistener.RemoveUserinfoListner;
import com.common.lib.eightdroughtutils.ResourceIds;

import java.util.List;

/**
 * Drop-down list of the saved accounts. Each row shows the account name and a delete button; a
 * row tap goes to the caller's item listener, a delete goes to RemoveUserinfoListner with the
 * row position and the list, which the caller edits, and the popup then closes. getView casts
 * every item to EightdRoughtSelectPhone, so T must be that type. The list may be null.
 */
public class NameListPopup<T> extends PopupWindow {

    private final Activity activity;
    /**
     * The caller's own list: the adapter reads it live, and removals done by the listener show up
     * here.
     */
    private final List<T> items;
    private final RemoveUserinfoListner removeListener;
    private NameAdapter adapter;

    public NameListPopup(Activity activity, List<T> items,
                         AdapterView.OnItemClickListener listener, RemoveUserinfoListner removeListener) {
        super(activity);
        this.activity = activity;
        this.items = items;
        this.removeListener = removeListener;
        init(listener);
    }

    private void init(AdapterView.OnItemClickListener listener) {
        View view = LayoutInflater.from(activity).inflate(ResourceIds.getLayoutId(activity, "name_list_popup"), null);
        setContentView(view);
        // A focusable popup with a non-null background closes on outside touches and back; the
        // fully transparent drawable keeps the layout's own look.
        setFocusable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        ListView listView = (ListView) view.findViewById(ResourceIds.getViewId(activity, "name_listview"));
        adapter = new NameAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
    }

    /**
     * The list drops down as wide as the view it hangs from.
     */
    @Override
    public void showAsDropDown(View anchor) {
        // Replaces the WRAP_CONTENT width from init, so the list lines up with the anchor.
        setWidth(anchor.getWidth());
        // Rebuilds the rows from the current list before showing.
        adapter.notifyDataSetChanged();
        super.showAsDropDown(anchor);
    }

    private class NameAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list gives zero rows, so the popup opens empty instead of throwing.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            ItemViewHolder holder;
            EightdRoughtSelectPhone item = (EightdRoughtSelectPhone) items.get(i);

            // Recycled rows reuse the holder kept in their tag, so the lookups by name run only
            // once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(ResourceIds.getLayoutId(activity, "name_list_popup_item"), viewGroup, false);
                holder = new ItemViewHolder();
                holder.textView = convertView.findViewById(ResourceIds.getViewId(activity, "account_textview"));
                holder.deleteView = convertView.findViewById(ResourceIds.getViewId(activity, "account_delete"));
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            holder.textView.setText(item.getName());
            // Set on every bind because a recycled row would otherwise keep the listener, and so
            // the position, of the row it showed before.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (removeListener != null) {
                        removeListener.removeuserinfosuccess(i, (List<EightdRoughtSelectPhone>) items);
                    }
                    // Runs even with no listener, after the caller has changed the list, so the
                    // rows match it before the popup closes.
                    notifyDataSetChanged();
                    dismiss();
                }
            });

            return convertView;
        }

        public class ItemViewHolder {
            TextView textView;
            ImageView deleteView;
        }
    }
}

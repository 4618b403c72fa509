/*
 * A drop-down popup that lists area-code entries by name and passes taps to a listener supplied by
 * the caller. The constructor inflates select_code by name and configures the popup once. The
 * caller's list is stored, not copied, and the inner adapter reads it directly. Although the class
 * is generic, the adapter casts every item to AreaCode.DataBean.ListBean, so T must be that type.
 */
package com.common.lib.eightdroughtpopupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.lib.eightdroughtentity.AreaCode;
import com.common.lib.eightdroughtutils.ResourceIds;

import java.util.List;

public class SelectCodePopup<T> extends PopupWindow {

    private final LayoutInflater inflater;
    private final List<T> items;
    private final Context context;
    private AreaCodeAdapter adapter;
    private ListView listView;

    public SelectCodePopup(Context context, List<T> items,
                           AdapterView.OnItemClickListener listener) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        //初始化
        init(listener);
    }

    private void init(AdapterView.OnItemClickListener listener) {
        View view = inflater.inflate(ResourceIds.getLayoutId(context, "select_code"), null);
        setContentView(view);
        // Focusable, so the popup receives key input such as back while it is shown.
        setFocusable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fully transparent ColorDrawable gives the popup a background that draws nothing
        // visible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        listView = (ListView) view.findViewById(ResourceIds.getViewId(context, "select_listview"));
        adapter = new AreaCodeAdapter();
        // With null items no adapter is set, so getCount, which calls items.size(), is never
        // reached, and the list stays empty.
        if (items != null) { //有外部数据传入时，才配置适配器
            listView.setAdapter(adapter);
        }
        // The listener receives the tapped position, which indexes the same list passed to the
        // constructor.
        listView.setOnItemClickListener(listener);
    }

    private class AreaCodeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids follow list order rather than the entries
            // themselves.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ItemViewHolder holder = null;
            // The cast fixes the element type; items of any other type throw ClassCastException
            // here.
            AreaCode.DataBean.ListBean item = (AreaCode.DataBean.ListBean) items.get(i);

            // A row is inflated only when no recycled view is offered. Its TextView is cached in a
            // holder set as the tag, so reused rows skip the lookup.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(ResourceIds.getLayoutId(context, "selectcode_item"), viewGroup, false);
                holder = new ItemViewHolder();
                holder.textView = convertView.findViewById(ResourceIds.getViewId(context, "account_textview"));
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            holder.textView.setText(item.getName()); //国家名称

            return convertView;
        }

        public class ItemViewHolder {
            TextView textView;
        }
    }
}

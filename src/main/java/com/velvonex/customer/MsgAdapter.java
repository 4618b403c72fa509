/*
 * Binds the chat message list, showing each message either in a left bubble or a right bubble
 * inside the same item layout. A from_type of 2 selects the left side, and any other value selects
 * the right side, and the unused side is hidden on every bind. Each side shows optional text, a
 * formatted timestamp and, when attachments exist, a nested horizontal IconAdapter strip.
 */
package com.velvonex.customer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonex.sdk.bean.MsgBean;
import com.velvonex.sdk.bean.upFileBean;
import com.velvonex.sdk.utils.TimeUtil;

import java.util.List;

public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.ViewHolder> {

    private List<MsgBean> mMsgList;
    private Context context;

    /**
     * Replaces the list reference and redraws every row; the caller's list is used as is, so later
     * changes to it show only after another notify call.
     */
    public void setMsgList(List<MsgBean> mMsgList) {
        this.mMsgList = mMsgList;
        notifyDataSetChanged();
    }

    public MsgAdapter(Context context, List<MsgBean> mMsgList) {
        this.mMsgList = mMsgList;
        this.context = context;
    }

    /**
     * Each holder carries both bubbles, because the side is chosen per bind rather than through
     * view types.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout customLayout;
        RelativeLayout userLayout;
        TextView userMsg;
        TextView customMsg;
        TextView customTime;
        TextView userTime;
        RecyclerView customRecycler;
        RecyclerView userRecycler;
        View rightLine;
        View leftLine;

        public ViewHolder(View view) {
            super(view);
            customLayout = view.findViewById(R.id.custom_layout);
            userLayout = view.findViewById(R.id.user_layout);
            userMsg = view.findViewById(R.id.user_msg);
            customMsg = view.findViewById(R.id.custom_msg);
            customTime = view.findViewById(R.id.custom_time);
            userTime = view.findViewById(R.id.user_time);
            customRecycler = view.findViewById(R.id.custom_recycler);
            userRecycler = view.findViewById(R.id.user_recycler);
            rightLine = view.findViewById(R.id.right_line);
            leftLine = view.findViewById(R.id.left_line);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jh_recyclerview_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MsgBean msgBean = mMsgList.get(position);
        List<upFileBean> attachments = msgBean.getAttachments();
        if (msgBean.getFrom_type() == 2) {
            //客服的消息->左侧
            holder.customLayout.setVisibility(View.VISIBLE);
            holder.userLayout.setVisibility(View.GONE);
            // Visibility is set in both branches because holders are recycled, and a row that last
            // held text must hide it for an empty message.
            if (TextUtils.isEmpty(msgBean.getText())) {
                //消息为空
                holder.customMsg.setVisibility(View.GONE);
            } else {
                holder.customMsg.setVisibility(View.VISIBLE);

            }
            holder.customMsg.setText(msgBean.getText());
            holder.customTime.setText(TimeUtil.timeStamp2Date(msgBean.getCreate_time(), ""));
            // A null or empty attachment list hides the strip and its separator.
            if (attachments != null && attachments.size() > 0) {
                // The separator line is shown only when the message has both text and attachments.
                if (TextUtils.isEmpty(msgBean.getText())) {
                    holder.leftLine.setVisibility(View.GONE);
                } else {
                    holder.leftLine.setVisibility(View.VISIBLE);

                }
                holder.customRecycler.setVisibility(View.VISIBLE);
                // A new IconAdapter and layout manager are created on each bind, so the strip
                // always reflects this message's attachments even in a recycled holder.
                IconAdapter iconAdapter = new IconAdapter(context, attachments);
                holder.customRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                holder.customRecycler.setAdapter(iconAdapter);
            } else {
                holder.leftLine.setVisibility(View.GONE);
                holder.customRecycler.setVisibility(View.GONE);
            }

        } else {

            //用户消息->右侧
            holder.userLayout.setVisibility(View.VISIBLE);
            // The user side mirrors the left-side logic with its own views, so a change to one
            // side needs the same change on the other.
            holder.customLayout.setVisibility(View.GONE);
            if (TextUtils.isEmpty(msgBean.getText())) {
                holder.userMsg.setVisibility(View.GONE);
            } else {
                holder.userMsg.setVisibility(View.VISIBLE);
            }
            holder.userMsg.setText(msgBean.getText());
            holder.userTime.setText(TimeUtil.timeStamp2Date(msgBean.getCreate_time(), ""));
            // With attachments, the right separator is shown only if text is also present.
            if (attachments != null && attachments.size() > 0) {
                if (TextUtils.isEmpty(msgBean.getText())) {
                    holder.rightLine.setVisibility(View.GONE);
                } else {
                    holder.rightLine.setVisibility(View.VISIBLE);

                }
                holder.userRecycler.setVisibility(View.VISIBLE);
                IconAdapter iconAdapter = new IconAdapter(context, attachments);
                holder.userRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                holder.userRecycler.setAdapter(iconAdapter);
            } else {
                holder.rightLine.setVisibility(View.GONE);
                holder.userRecycler.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count is the current list size, so the list must be non-null from construction and
        // from every setMsgList call.
        return mMsgList.size();
    }
}

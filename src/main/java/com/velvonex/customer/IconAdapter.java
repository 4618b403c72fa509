/*
 * Renders a horizontal strip of attachment thumbnails for one message and opens a full-screen
 * viewer when one is tapped. For each bound row, the item's content type decides two things:
 * whether the play overlay is shown, and which processing query is appended to the item's URL for
 * a 50 by 50 thumbnail. The same check decides which screen a tap opens: video items open
 * VideoPlayActivity with both the path and the URL, while other items open PicPreActivity with the
 * URL only.
 */
package com.velvonex.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvonex.customer.activity.PicPreActivity;
import com.velvonex.customer.activity.VideoPlayActivity;
import com.velvonex.sdk.bean.upFileBean;
import com.velvonex.sdk.utils.GlideRoundTransform;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.tools.DoubleUtils;

import java.util.List;

public class IconAdapter extends RecyclerView.Adapter<IconAdapter.ViewHolder> {

    /**
     * Backing list, indexed directly by adapter position; it must be non-null because getItemCount
     * and every bind read it without a check.
     */
    private List<upFileBean> upFileBeans;
    private Context context;


    public IconAdapter(Context context, List<upFileBean> upFileBeans) {
        this.upFileBeans = upFileBeans;
        this.context = context;

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        ImageView play;
        View viewLine;
        View playBg;

        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            play = view.findViewById(R.id.video);
            viewLine = view.findViewById(R.id.views);
            playBg = view.findViewById(R.id.play_bg);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jh_icon_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The line view is hidden only for the first item, so it appears between thumbnails rather
        // than before the strip.
        holder.viewLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        String url = upFileBeans.get(position).getUrl();
        String content_type = upFileBeans.get(position).getContent_type();
        // The listener captures the position and content type from this bind.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PictureMimeType.isHasVideo(content_type)) {
                    // isFastDoubleClick suppresses a second tap that arrives too soon, so one
                    // double tap does not start two viewer screens.
                    if (!DoubleUtils.isFastDoubleClick()) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The video path and URL are re-read from the list when tapped, while the
                        // picture branch uses the URL captured at bind time.
                        bundle.putString("videoPath", upFileBeans.get(position).getPath());
                        bundle.putString("videoUrl", upFileBeans.get(position).getUrl());
                        intent.setClass(context, VideoPlayActivity.class);
                        intent.putExtras(bundle);
                        // NEW_TASK lets startActivity succeed even when the stored context is not
                        // an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                } else {
                    if (!DoubleUtils.isFastDoubleClick()) {
                        Intent intent = new Intent();
                        intent.setClass(context, PicPreActivity.class);
                        intent.putExtra("picUrl", url);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }
        });
        // Both the play icon and its background follow the same video check, and both are set on
        // every bind so a recycled row never keeps a stale overlay.
        holder.play.setVisibility(PictureMimeType.isHasVideo(content_type) ? View.VISIBLE : View.GONE);
        holder.playBg.setVisibility(PictureMimeType.isHasVideo(content_type) ? View.VISIBLE : View.GONE);
        String newUrl;
        // For a video, the query asks for a JPEG snapshot sized 50 by 50, and for an image it asks
        // for a 50 by 50 fill resize, so only a small thumbnail is downloaded.
        if (PictureMimeType.isHasVideo(content_type)) {
            newUrl = url + "?x-oss-process=video/snapshot,t_1000,f_jpg,w_50,h_50,m_fast";
        } else {
            newUrl = url + "?x-oss-process=image/resize,m_fill,h_50,w_50";

        }
        // The image is center-cropped and then passed through GlideRoundTransform with argument 2;
        // RESOURCE caching keeps the decoded result on disk rather than the original bytes.
        Glide.with(context).load(newUrl)
                .centerCrop()
                .transform(new GlideRoundTransform(context, 2))
                .placeholder(R.drawable.picture_image_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(holder.icon);

    }

    @Override
    public int getItemCount() {
        return upFileBeans.size();
    }

}

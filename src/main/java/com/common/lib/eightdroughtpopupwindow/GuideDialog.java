/*
 * Shows a dialog with a guide picture and a confirm image, both loaded from the guide data in
 * DataStore. Tapping the confirm image opens that data's outside URL in a browser while the dialog
 * stays open. onCreate sets a transparent, untitled window, inflates dialog_guide by name, then
 * initViews loads the images and binds the tap. The constructor's context must be an Activity,
 * because it is cast for loading and browsing.
 */
package com.common.lib.eightdroughtpopupwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.common.lib.DataStore;
import com.common.lib.eightdroughtutils.BrowserUtil;
import com.common.lib.eightdroughtutils.ImageLoader;
import com.common.lib.eightdroughtutils.ResourceIds;

public class GuideDialog extends Dialog {
    private Context context;
    private ImageView guideImage, makeSureImage;

    public GuideDialog(Context context) {
        super(context);
        this.context = context;
    }

    private void initViews() {
        guideImage = findViewById(ResourceIds.getViewId(context, "guide_url_image"));
        makeSureImage = findViewById(ResourceIds.getViewId(context, "make_sure_image"));
        // The guide bean must be loaded in DataStore before show(), since each getter chain reads
        // it here.
        ImageLoader.load((Activity) context, DataStore.getInstance().getGuideBean().getData().getMake_sure_image(), makeSureImage);
        ImageLoader.load((Activity) context, DataStore.getInstance().getGuideBean().getData().getGuide_url(), guideImage);
        makeSureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is read at tap time, so it reflects the bean as it is then; nothing here
                // dismisses the dialog.
                BrowserUtil.openUrl((Activity) context, DataStore.getInstance().getGuideBean().getData().getJump_outside_url());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background leaves only the loaded images visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Must come before setContentView; requesting a window feature after content is set
        // throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(ResourceIds.getLayoutId(context, "dialog_guide"), null);
        setContentView(rootView);

        initViews();
    }
}

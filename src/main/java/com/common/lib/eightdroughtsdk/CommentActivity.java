/*
 * Runs through the BaseActivity hooks. initData reads the config, initViews builds a one-row grid
 * of five stars, bindListeners wires the close button and a single star tap, and initExtras either
 * finishes at once or loads the background and schedules the close button. initExtras depends on
 * commentData from initData. A star tap calls rate, which either opens the store and leaves
 * giveCode to onRestart, or calls giveCode at once; giveCode then schedules finish. All delayed
 * work goes through one Handler, which onDestroy clears.
 */
package com.common.lib.eightdroughtsdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.common.lib.DataStore;
import com.common.lib.adapter.CommentAdapter;
import com.common.lib.eightdroughtentity.AndroidCommentBean;
import com.common.lib.eightdroughtutils.BrowserUtil;
import com.common.lib.eightdroughtutils.DensityUtil;
import com.common.lib.eightdroughtutils.ImageLoader;
import com.common.lib.eightdroughtutils.ResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Rating prompt built from DataStore.getAndroidCommentBean(): the player taps one of five stars.
 * A high grade shows star_heigh_grade_img and opens the store page (url); back from the store the
 * page shows code_img. A low grade shows star_low_grade_img. Either way the grade's gift code is
 * copied when copy_switch is 1 (toast tips) and the page closes after after_hide seconds.
 * The close button appears after btn_hide_seconds; force 1 hides it, and back follows it.
 */
public class CommentActivity extends BaseActivity {
    /**
     * Used both for the star labels and for the column count, so all five stars sit in one row.
     */
    private static final int STAR_COUNT = 5;
    /**
     * Grades from this one up count as high (4 and 5 stars).
     */
    private static final int HIGH_GRADE = 4;

    private AndroidCommentBean.DataBean commentData;
    private ImageView bgImage;
    private ImageView closeImage;
    private GridView starGrid;
    private CommentAdapter commentAdapter;
    /**
     * Created with the activity, so posted runnables (close-button reveal, auto finish) run on the
     * main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Set by the first star tap; later taps are ignored, so the store cannot open twice and finish
     * is scheduled only once.
     */
    private boolean rated = false;
    /**
     * Set only when rate opens the store URL, and cleared by the first onRestart that sees it, so
     * the code page and giveCode happen once.
     */
    private boolean storeOpened = false;
    /**
     * Filled by rate from the grade's code and read by giveCode, possibly later in onRestart.
     */
    private String giftCode;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, CommentActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {
        AndroidCommentBean commentBean = DataStore.getInstance().getAndroidCommentBean();
        // With no bean, commentData stays null and initExtras finishes the page.
        if (commentBean != null) {
            commentData = commentBean.getData();
        }
    }

    @Override
    protected void setContentLayout() {
        setLayoutByName("activity_comment");
    }

    @Override
    protected void initViews() {
        bgImage = (ImageView) findViewByResName("comment_bg");
        closeImage = (ImageView) findViewByResName("comment_close");
        starGrid = (GridView) findViewByResName("comment_stars");
        List<String> stars = new ArrayList<>();
        // Labels are "1" to "5", one per star.
        for (int i = 1; i <= STAR_COUNT; i++) {
            stars.add(String.valueOf(i));
        }
        commentAdapter = new CommentAdapter(activity, stars);
        starGrid.setNumColumns(STAR_COUNT);
        starGrid.setAdapter(commentAdapter);
    }

    @Override
    protected void bindListeners() {
        closeImage.setOnClickListener(this);
        starGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (rated) {
                    return;
                }
                rated = true;
                // goodCount gets the zero-based position, while rate gets the grade. Tapping the
                // fourth star gives position 3, goodCount 3 and rate(4), a high grade.
                commentAdapter.goodCount = position;
                commentAdapter.notifyDataSetChanged();
                rate(position + 1);
            }
        });
    }

    @Override
    protected void initExtras() {
        // Nothing to show without the config.
        if (commentData == null) {
            finish();
            return;
        }
        ImageLoader.loadImage(activity, commentData.getBg_img(), bgImage);

        // A missing or non-numeric size parses to 0, and the layout size is then kept. For "40"
        // and "40", both sides become 40 dp converted to pixels.
        int width = parseInt(commentData.getClose_btn_width(), 0);
        int height = parseInt(commentData.getClose_btn_height(), 0);
        if (width > 0 && height > 0) {
            ViewGroup.LayoutParams params = closeImage.getLayoutParams();
            params.width = DensityUtil.dp2px(activity, width);
            params.height = DensityUtil.dp2px(activity, height);
            closeImage.setLayoutParams(params);
        }

        // The delay comes from btn_hide_seconds. "3" gives 3000 ms, and an unparsable value gives
        // 0, so the button shows on the next loop pass.
        closeImage.setVisibility(View.GONE);
        if (commentData.getForce() != 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeImage.setVisibility(View.VISIBLE);
                }
            }, parseInt(commentData.getBtn_hide_seconds(), 0) * 1000L);
        }
    }

    /**
     * Grade is 1 to 5; 4 and 5 take the high branch, 1 to 3 the low one.
     */
    private void rate(int grade) {
        if (grade >= HIGH_GRADE) {
            ImageLoader.loadImage(activity, commentData.getStar_heigh_grade_img(), bgImage);
            giftCode = commentData.getStar_heigh_grade_code();
            // With an empty url, a high grade gets its code at once, with no store visit.
            if (!TextUtils.isEmpty(commentData.getUrl())) {
                // The code is handed out when the player comes back from the store (onRestart).
                storeOpened = true;
                BrowserUtil.openUrl(activity, commentData.getUrl());
                return;
            }
        } else {
            ImageLoader.loadImage(activity, commentData.getStar_low_grade_img(), bgImage);
            giftCode = commentData.getStar_low_grade_code();
        }
        giveCode();
    }

    /**
     * Copies the grade's gift code when copy_switch is 1, then closes after after_hide seconds.
     */
    private void giveCode() {
        // Copies only when copy_switch is 1 and the code is not empty; the toast needs non-empty
        // tips.
        if (commentData.getCopy_switch() == 1 && !TextUtils.isEmpty(giftCode)) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("Label", giftCode));
            if (!TextUtils.isEmpty(commentData.getTips())) {
                Toast.makeText(activity, commentData.getTips(), Toast.LENGTH_SHORT).show();
            }
        }
        // The close is scheduled even when nothing was copied. An after_hide of "2" closes after
        // 2000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, parseInt(commentData.getAfter_hide(), 0) * 1000L);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart also runs after other returns to the page; only a restart following the store
        // visit hands out the code.
        if (storeOpened) {
            storeOpened = false;
            ImageLoader.loadImage(activity, commentData.getCode_img(), bgImage);
            giveCode();
        }
    }

    /**
     * Trims before parsing, so " 5 " gives 5. A null value throws inside the try and yields def,
     * as does text like "abc".
     */
    private static int parseInt(String value, int def) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return def;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes only when the close button is offered.
        if (closeImage != null && closeImage.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The id is looked up by resource name, since the SDK resolves its resources by name.
        if (v.getId() == ResourceIds.getViewId(activity, "comment_close")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending close-button reveal or auto finish so neither runs after the page is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

package com.velvonex.customer.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonex.customer.MsgAdapter;
import com.velvonex.customer.R;
import com.velvonex.sdk.bean.MsgBean;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.upFileBean;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.ApiCallSecBack;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.RxUtil;
import com.velvonex.sdk.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The customer-service chat, opened by UserCenter.gotoCustomer with the role (extra
 * "action_params", a RoleInfo) that goes with every message. It lists the conversation oldest
 * first, loading an older page when scrolled to the top, and sends a text, or a picture or video
 * picked from the device (signed, uploaded, then sent as the message's attachment). Attachments
 * show through MsgAdapter's IconAdapter, which opens PicPreActivity or VideoPlayActivity.
 */
public class CustomerServiceActivity extends Activity implements View.OnClickListener {
    private static final int PICK_ATTACHMENT = 3001;
    private RoleInfo mRoleInfo;
    private List<MsgBean> mMsgList = new ArrayList<>();
    private MsgAdapter mMsgAdapter;
    private RecyclerView mRecyclerView;
    private EditText mInput;
    private View mSend;
    private View mAttach;
    /**
     * Pages count from 1, the newest messages; mPage is the oldest page shown so far.
     */
    private int mPage = 0;
    private int mTotalPage = 1;
    private boolean mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velvonex_customer_service);
        mRoleInfo = (RoleInfo) getIntent().getSerializableExtra("action_params");
        mRecyclerView = findViewById(R.id.msg_recycler_view);
        mInput = findViewById(R.id.msg_input);
        mSend = findViewById(R.id.send);
        mAttach = findViewById(R.id.attach);
        findViewById(R.id.close).setOnClickListener(this);
        mSend.setOnClickListener(this);
        mAttach.setOnClickListener(this);

        mMsgAdapter = new MsgAdapter(this, mMsgList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mMsgAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(-1)) {
                    loadOlderPage();
                }
            }
        });
        loadOlderPage();
        markMessagesRead();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            finish();
        } else if (id == R.id.send) {
            String text = mInput.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                sendMessage(text, null);
            }
        } else if (id == R.id.attach) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, PICK_ATTACHMENT);
        }
    }

    /**
     * Loads the page after the oldest one shown and puts it above; the first page also scrolls to
     * the newest message. Nothing happens while a load runs or when every page is shown.
     */
    private void loadOlderPage() {
        if (mLoading || mPage >= mTotalPage) {
            return;
        }
        mLoading = true;
        VelvonexHttpHelper.getCustomerMsg(this, mPage + 1, new ApiCallSecBack<List<MsgBean>, Integer>() {
            @Override
            public void onFinished(int code, List<MsgBean> msgList, Integer totalPage) {
                mLoading = false;
                if (code != 0) {
                    ToastUtil.showShortToast(CustomerServiceActivity.this, R.string.velvonex_customer_load_fail);
                    return;
                }
                mPage++;
                mTotalPage = totalPage;
                mMsgList.addAll(0, msgList);
                mMsgAdapter.notifyDataSetChanged();
                if (mPage == 1) {
                    scrollToNewest();
                }
            }
        });
    }

    /**
     * The conversation is on screen now, so replies the server counts as new are reset to read.
     */
    private void markMessagesRead() {
        VelvonexHttpHelper.getCustomerMsgStatus(this, new ApiCallBack<String>() {
            @Override
            public void onFinished(int code, String result) {
                if (code == 0) {
                    VelvonexHttpHelper.resetCustomerMsgStatus(CustomerServiceActivity.this, new ApiCallBack<String>() {
                        @Override
                        public void onFinished(int code, String result) {
                            Log.d("resetCustomerMsgStatus code = " + code);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends the text with the uploaded attachments (or none) as the game's role; the message the
     * server stored is added at the bottom and the typed text is cleared.
     */
    private void sendMessage(final String text, List<upFileBean> attachments) {
        mSend.setEnabled(false);
        mAttach.setEnabled(false);
        VelvonexHttpHelper.sendCustomerMsg(this, mRoleInfo, text, attachments, new ApiCallBack<MsgBean>() {
            @Override
            public void onFinished(int code, MsgBean msgBean) {
                mSend.setEnabled(true);
                mAttach.setEnabled(true);
                if (code != 0) {
                    ToastUtil.showShortToast(CustomerServiceActivity.this, R.string.velvonex_customer_send_fail);
                    return;
                }
                if (!TextUtils.isEmpty(text)) {
                    mInput.setText("");
                }
                mMsgList.add(msgBean);
                mMsgAdapter.notifyDataSetChanged();
                scrollToNewest();
            }
        });
    }

    private void scrollToNewest() {
        if (!mMsgList.isEmpty()) {
            mRecyclerView.scrollToPosition(mMsgList.size() - 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_ATTACHMENT && resultCode == RESULT_OK && data != null && data.getData() != null) {
            sendAttachment(data.getData());
        }
    }

    /**
     * Copies the picked file into the cache (the upload reads a file path), asks the server to
     * sign it, uploads it to the signed address and sends it as a message without text.
     */
    private void sendAttachment(final Uri uri) {
        mSend.setEnabled(false);
        mAttach.setEnabled(false);
        Observable.fromCallable(() -> copyToCache(uri))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    final upFileBean local = new upFileBean();
                    local.setFilename(file.getName());
                    local.setContent_type(getContentResolver().getType(uri));
                    local.setPath(file.getAbsolutePath());
                    VelvonexHttpHelper.getFileSignatures(this, Collections.singletonList(local), new ApiCallBack<List<upFileBean>>() {
                        @Override
                        public void onFinished(int code, List<upFileBean> signed) {
                            if (code != 0 || signed == null || signed.isEmpty()) {
                                attachmentFailed("getFileSignatures code = " + code);
                                return;
                            }
                            // The upload reads the file from the path of each signed entry.
                            signed.get(0).setPath(local.getPath());
                            RxUtil.getInstance().upLoadFile(signed, new ApiCallBack<ArrayList<String>>() {
                                @Override
                                public void onFinished(int code, ArrayList<String> result) {
                                    if (code == 0) {
                                        sendMessage("", signed);
                                    } else {
                                        attachmentFailed("upLoadFile code = " + code);
                                    }
                                }
                            });
                        }
                    });
                }, throwable -> attachmentFailed("copy attachment error " + throwable));
    }

    private void attachmentFailed(String reason) {
        Log.e(reason);
        mSend.setEnabled(true);
        mAttach.setEnabled(true);
        ToastUtil.showShortToast(this, R.string.velvonex_customer_send_fail);
    }

    /**
     * The file keeps the name the provider gives it, so the server and the preview see the real
     * name and extension.
     */
    private File copyToCache(Uri uri) throws Exception {
        String name = uri.getLastPathSegment();
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        File file = new File(getCacheDir(), new File(name).getName());
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
        return file;
    }
}

/*
 * Shows the system permission prompt for a list handed over in static fields, then walks the user
 * through retry, settings and exit dialogs until the permissions are granted or the user quits.
 * atyRequestPermission stores the list and callback and starts this activity. onCreate asks the
 * system, and onRequestPermissionsResult records never-ask choices and either reports success or
 * shows a dialog. The dialogs loop back into innerRequestPermission, open settings, or end with
 * exitGame. The callback is cleared before each final report, and the back key is blocked
 * throughout.
 */
package com.velvonex.sdk.permission.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;

import com.velvonex.sdk.permission.AgentRuntimeRational;
import com.velvonex.sdk.permission.PermissionUISetting;
import com.velvonex.sdk.permission.api.DeniedExecutor;
import com.velvonex.sdk.permission.api.NeverAskSelectedExecutor;
import com.velvonex.sdk.permission.api.PermissionRequestCallback;
import com.velvonex.sdk.permission.api.SettingPageGuideExecutor;
import com.velvonex.sdk.permission.checker.PermissionChecker;
import com.velvonex.sdk.permission.entity.PermissionParam;
import com.velvonex.sdk.permission.widget.DeniedDialogImpl;
import com.velvonex.sdk.permission.widget.NeverAskSelectedDialogImpl;
import com.velvonex.sdk.permission.widget.SettingPageGuideDialogImpl;
import com.velvonex.sdk.utils.SPUtil;

import java.util.List;

/**
 * 权限申请页面，发起系统权限申请并处理申请结果。<br>
 */

public final class PermissionAty extends Activity {

    /**
     * Both constants hold the same value, so a request made with REQUEST_CODE is matched by the
     * AGENT_PERMISSION_REQUEST_CODE cases.
     */
    private static final int AGENT_PERMISSION_REQUEST_CODE = 9191;
    private static final int REQUEST_CODE = 9191;
    /**
     * These statics pass data from atyRequestPermission to the activity instance. A second call
     * replaces the pending list and callback.
     */
    private static PermissionRequestCallback requestCallback;
    private static List<PermissionParam> allPermissions; // 需要请求的权限

    public static final String VELVONEX_NEVER_ASK_PERMISSION = "VELVONEX_NEVER_ASK_PERMISSION";


    /**
     * 权限申请的真正方法，启动权限申请页面。
     */
    public static void atyRequestPermission(Activity activity, List<PermissionParam> permissions,
                                            PermissionRequestCallback callback) {
        PermissionAty.requestCallback = callback;
        PermissionAty.allPermissions = permissions;
        Intent intent = new Intent(activity, PermissionAty.class);
        // NEW_TASK lets startActivity run even when the launching activity is not in the
        // foreground task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        innerRequestPermission();
    }

    private void innerRequestPermission() {
        // Without a pending list or callback there is nothing to ask for, so the activity closes
        // without reporting anything.
        if (allPermissions == null || requestCallback == null) {
            finish();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(AgentRuntimeRational.getPermissionsArray(allPermissions), REQUEST_CODE);
            } else {
                finish();
                // The callback is copied and the static cleared before it is invoked, so later
                // passes through innerRequestPermission see null and finish.
                PermissionRequestCallback callback = requestCallback;
                requestCallback = null;
                callback.callback(0);
            }
        }
    }

    public static void openPermissionSetting(Activity activity) {
        PermissionUISetting.getInstance().goToSettingPage(activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs before the request code is checked, so never-ask choices are recorded for every
        // result.
        saveNeverAskPermission(permissions, grantResults);
        switch (requestCode) {
            case AGENT_PERMISSION_REQUEST_CODE:
                if (grantResults.length <= 0) {
                    return;
                }
                // Setting this flag makes the denied check below, and every later one, ignore
                // optional permissions. A denial of only optional permissions therefore counts as
                // success.
                SPUtil.saveToSharedPreferences(getApplicationContext(), "necessary_permission",true, "velvonex_file");
                List<PermissionParam> permissionsDenied = AgentRuntimeRational.getDeniedPermissions(PermissionChecker.getInstance(), this,allPermissions);
                if (permissionsDenied.size() == 0) {
                    finish();
                    PermissionRequestCallback callback = requestCallback;
                    requestCallback = null;
                    callback.callback(0);
                } else {
                    // If any denied permission has been marked never ask, the system prompt cannot
                    // appear again, so the user is sent toward settings instead of being asked
                    // again.
                    if (neverAskSelected(this, permissionsDenied)) {
                        handleNeverAskSelected(this, permissionsDenied);
                    } else {
                        showDeniedDialog(this, permissionsDenied);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 记录不再询问的权限
     */
    private void saveNeverAskPermission(String[] permissions,int[]grantResults){
        String neverPermission = SPUtil.getStringFromSharedPreferences(getApplicationContext(),VELVONEX_NEVER_ASK_PERMISSION,"velvonex_file");
        for(int i = 0; i < grantResults.length; i++){
            if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                // A denial where the system no longer offers a rationale means the user chose not
                // to be asked again. The loop breaks after the first match, so each result adds at
                // most one permission.
                if(!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])){
                    neverPermission +=(permissions[i]+"#");
                    break;
                }
            }
        }
        // Entries are joined with '#', for example "android.permission.CAMERA#", and
        // neverAskSelected matches them as substrings.
        SPUtil.saveToSharedPreferences(getApplicationContext(),VELVONEX_NEVER_ASK_PERMISSION,neverPermission,"velvonex_file");
    }

    private void handleNeverAskSelected(final Context context, final List<PermissionParam> deniedPermissions) {
        // Resume opens the settings page and leaves this activity open. Cancel reports code 4,
        // which ends the process.
        NeverAskSelectedDialogImpl.getInstance().showDialog(context, deniedPermissions, new NeverAskSelectedExecutor() {
            @Override
            public void resume() {
                // to the setting page
                PermissionAty.openPermissionSetting(PermissionAty.this);
            }

            @Override
            public void cancel() {
                // forcibly exit the game
                exitGame();
            }
        });
    }

    private void showDeniedDialog(final Context context, final List<PermissionParam> deniedPermissions) {
        // Resume shows the system prompt again for the same stored list. Cancel moves on to the
        // settings guidance dialog.
        DeniedDialogImpl.getInstance().showDialog(context, deniedPermissions, new DeniedExecutor() {
            @Override
            public void resume() {
                // demand authorization again
                innerRequestPermission();
            }

            @Override
            public void cancel() {
                // prompt the user how to set in the settings
                settingPageGuiding(context, deniedPermissions);
            }
        });
    }


    /**
     * 提示如何在设置界面进行权限设置的弹窗
     * @param context 上下文
     * @param deniedPermissions 未授权的权限集合
     */
    private void settingPageGuiding(Context context, List<PermissionParam> deniedPermissions) {
        // Resume asks again, and cancel exits. Both buttons lead to a final outcome or back to the
        // system prompt.
        SettingPageGuideDialogImpl.getInstance().showDialog(context, deniedPermissions, new SettingPageGuideExecutor() {
            @Override
            public void resume() {
                // demand authorization again
                innerRequestPermission();
            }

            @Override
            public void cancel() {
                // forcibly exit the game
                exitGame();
            }
        });
    }

    /**
     * 退出游戏，通知游戏退出
     */
    private void exitGame() {
        finish();
        // Code 4 makes AgentRuntimeRational finish the calling activity and end the process.
        PermissionRequestCallback callback = requestCallback;
        requestCallback = null;
        callback.callback(4);
    }

    /**
     * 判断是否选择了不再询问的权限，只要有一个不许可，就返回true
     */
    public static boolean neverAskSelected(Context context,List<PermissionParam> deniedPermissions){
        String neverPermission = SPUtil.getStringFromSharedPreferences(context,VELVONEX_NEVER_ASK_PERMISSION,"velvonex_file");
        // The match is a plain substring test on the stored string. Any one denied permission
        // found there makes the result true.
        if(neverPermission != null && !TextUtils.isEmpty(neverPermission)){
            for(int i = 0; i < deniedPermissions.size(); i++){
                if(neverPermission.contains(deniedPermissions.get(i).getPermission())){
                        return true;
                }
            }
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case AGENT_PERMISSION_REQUEST_CODE:
                // Grant state is checked again here, for example after the user comes back from
                // settings.
                List<PermissionParam> permissionsDenied = AgentRuntimeRational.getDeniedPermissions(PermissionChecker.getInstance(), this,allPermissions);
                List<PermissionParam> permissionGranted = AgentRuntimeRational.getGrantedPermissions(PermissionChecker.getInstance(), this,allPermissions);
                if (permissionsDenied.size() == 0) {
                    finish();
                    PermissionRequestCallback callback = requestCallback;
                    requestCallback = null;
                    callback.callback(0);
                } else if (permissionGranted.size() == 0) {
                    // Both branches ask again. Partial grants and no grants are handled the same
                    // way.
                    innerRequestPermission();
                } else {
                    innerRequestPermission();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so this activity closes only through finish in the code paths
        // above.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // disable the return key to avoid the user forcing the return from the permission page
			//禁用返回键，避免用户通过返回键强行从权限页面返回
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}

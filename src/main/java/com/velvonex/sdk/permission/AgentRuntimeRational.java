/*
 * Runs a runtime permission request from start to finish and reports the outcome through an Action
 * callback. setPermission and setRequestCallback are called first, then start checks the list
 * against the manifest and works out which permissions are still denied. Any denied ones go to
 * PermissionAty, whose numeric result codes are turned into all-granted, all-denied, mixed or exit
 * outcomes. Each callback path ends with reset, which clears every field, so one instance serves
 * one request at a time.
 */
package com.velvonex.sdk.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.velvonex.sdk.permission.activity.PermissionAty;
import com.velvonex.sdk.permission.api.Action;
import com.velvonex.sdk.permission.api.PermissionRequestCallback;
import com.velvonex.sdk.permission.api.RationalExecutor;
import com.velvonex.sdk.permission.checker.PermissionChecker;
import com.velvonex.sdk.permission.entity.PermissionParam;
import com.velvonex.sdk.permission.widget.RationaleDialogImpl;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 *  自动申请，自动检测清单文件
 */
public class AgentRuntimeRational implements RationalExecutor {

    /**
     * Passed as the empty side of onAction results. It is static and mutable, so every instance
     * and every caller shares the same list object.
     */
    public static final List<PermissionParam> EMPTY_PERMISSIONS = new ArrayList<>();
    private List<PermissionParam> mAllPermissions;
    private List<PermissionParam> mDeniedPermissions;
    private Action requestCallback;
    private PermissionChecker permissionChecker;
    private RationaleDialogImpl rationaleDialogImpl;
    private List<String> manifestPermissions; //清单文件配置的所有权限


    /**
     * Clearing the checker and the permission list means setPermission must be called again before
     * the next start, or start and the callbacks will hit null fields.
     */
    public void reset(){
        requestCallback = null;
        rationaleDialogImpl = null;
        permissionChecker = null;
        mAllPermissions = null;
        mDeniedPermissions = null;
        manifestPermissions = null;
    }

    /**
     * Must be called before start, because start, cancel and every callback path read the
     * permission list and the checker that are created here.
     */
    public void setPermission(List<PermissionParam> permissions){
        this.mAllPermissions = permissions;
        permissionChecker = PermissionChecker.getInstance();
        rationaleDialogImpl = new RationaleDialogImpl();
    }


    public void setRequestCallback(Action requestCallback) {
        this.requestCallback = requestCallback;
    }

    /**
     * Check that the developer has declared permission in the manifest.
     */
    private void checkPermissionInManifest(Context context, List<PermissionParam> permissions) {
        // The manifest list is fetched once and kept until reset, so repeated checks on one
        // instance skip the PackageManager call.
        if (manifestPermissions == null) {
            manifestPermissions = getManifestPermissions(context);
        }

        // An empty or null request list is treated as a programming error and stops the flow with
        // an exception, not with a callback.
        if (permissions == null || permissions.size() == 0)
            throw new IllegalArgumentException("传入的权限申请列表为空，请检查！");

        for (PermissionParam p : permissions) {
            if (!manifestPermissions.contains(p.getPermission()))
                throw new IllegalStateException(String.format("清单文件没有该权限的声明，请添加： " +
                        "<uses-setPermission android:name=\"%1$s\"/>", p.getPermission()));
        }
    }

    /**
     * Get all permissions in the manifest.
     */
    private static synchronized List<String> getManifestPermissions(Context context) {
        // Reads the permissions declared by the running package itself. The NameNotFoundException
        // branch would only be reached if the app's own package could not be found.
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError("Package name cannot be found.");
        }

        // requestedPermissions is null when the manifest declares no permissions, so both null and
        // empty end in the same exception.
        String[] permissions = packageInfo.requestedPermissions;
        if (permissions == null || permissions.length == 0)
            throw new IllegalStateException("清单文件中没有任何权限的声明，请检查！");
        return Collections.unmodifiableList(Arrays.asList(packageInfo.requestedPermissions));
    }

    public void start(Context context) {
        checkPermissionInManifest(context, mAllPermissions);
        Log.d("requestPermission == cur android sdk version is "+ Build.VERSION.SDK_INT);
        // Below Android M, permissions are granted at install time, so the request reports
        // everything as granted without checking each one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callbackAllGranted(context);
            return;
        }
        // The result is kept in the field because execute and cancel later read it. If nothing is
        // denied, the callback fires straight away and no activity is started.
        mDeniedPermissions = getDeniedPermissions(permissionChecker,context,mAllPermissions);
        if(mDeniedPermissions.size() > 0){
            execute(context);
        } else {
            callbackAllGranted(context);
        }
    }

    @Override
    public void execute(Context context) {
        requestPermission(context,mDeniedPermissions);
    }

    /**
     * Keeps the list order. A null or empty list gives a zero-length array rather than null.
     */
    public static String[] getPermissionsArray(List<PermissionParam> permissionParams){
        if(permissionParams != null && permissionParams.size() > 0){
            String []permission = new String[permissionParams.size()];
            for(int i = 0; i < permissionParams.size(); i++){
                permission[i] = permissionParams.get(i).getPermission();
            }
            return permission;
        }else {
            return new String[0];
        }
    }


    @Override
    public void cancel(final Context context) {
        List<PermissionParam> mustNeedPermissions = new ArrayList<PermissionParam>();
        for(int i = 0; i < mDeniedPermissions.size(); i++){
            PermissionParam permissionParam = mDeniedPermissions.get(i);
            // Example: with A optional and shown with a rationale, B optional with no rationale,
            // and C necessary, only B and C are requested again after the user declines the
            // rationale.
            if(!permissionParam.isRational() || permissionParam.isNecessary()){
                //不提示用途的以及必要权限 加入强制申请
                mustNeedPermissions.add(permissionParam);
            }
        }
        requestPermission(context,mustNeedPermissions);
    }

    private void requestPermission(final Context context, List<PermissionParam> needRequestPermissions){
        // With nothing left to ask for, callbackAuto checks the current grant state again to
        // choose the outcome, rather than assuming one.
        if (needRequestPermissions.size() <= 0) {
            Log.d("requestPermission == permission is empty");
            callbackAuto(context);
            return;
        }
        // The context must be an Activity, because the cast here and in the exit case fails for
        // any other Context.
        PermissionAty.atyRequestPermission((Activity) context, needRequestPermissions, new PermissionRequestCallback() {
            @Override
            public void callback(int resultCode) {
                // Codes 0 to 3 select all granted, all denied, mixed, or a fresh re-check. Code 4
                // finishes the calling activity and then ends the whole process.
                switch (resultCode) {
                    case 0:
                        callbackAllGranted(context);
                        break;
                    case 1:
                        callbackAllDenied(context);
                        break;
                    case 2:
                        callbackBoth(context);
                        break;
                    case 3:
                        callbackAuto(context);
                        break;
                    case 4:
                        ((Activity) context).finish();
                        System.exit(0);
                        break;
                }
            }
        });
    }

    private void callbackAllGranted(Context context){
        if (requestCallback == null) {
            Log.e(" error--requestCallback is null ");
            return;
        }
        // onAction receives the result code, then the granted list, then the denied list.
        requestCallback.onAction(0, mAllPermissions, EMPTY_PERMISSIONS);
        // Storing an empty string clears the record of permissions the user marked as never ask.
        SPUtil.saveToSharedPreferences(context,PermissionAty.VELVONEX_NEVER_ASK_PERMISSION,"","velvonex_file");
        reset();
    }

    private void callbackAllDenied(Context context) {
        if (requestCallback == null) {
            Log.e("error -- requestCallback is null");
            return;
        }
        // The denied list is computed again at this moment, so it shows the state after the
        // dialogs rather than the one saved at start.
        requestCallback.onAction(1,EMPTY_PERMISSIONS, getDeniedPermissions(permissionChecker,context,mAllPermissions));
        reset();
    }

	private void callbackBoth(Context context) {
        if (requestCallback == null) {
            Log.e("error -- requestCallback is null");
            return;
        }
        requestCallback.onAction(2,getGrantedPermissions(permissionChecker,context,mAllPermissions)
                , getDeniedPermissions(permissionChecker,context,mAllPermissions));
        reset();
	}

    private void callbackAuto(Context context) {
        if (requestCallback == null) {
            Log.e("error -- requestCallback is null");
            return;
        }

        List<PermissionParam> deniedPermissions = getDeniedPermissions(permissionChecker,context,mAllPermissions);
        List<PermissionParam> grantedPermissions = getGrantedPermissions(permissionChecker,context,mAllPermissions);
        // Example: A is necessary and granted, B is optional and denied, and the necessary flag is
        // set. The denied list is empty because B is filtered out, but only 1 of 2 is granted, so
        // this goes to callbackBoth.
        if (deniedPermissions.size() == 0 && grantedPermissions.size() == mAllPermissions.size()) {
            callbackAllGranted(context);
        } else {
            if (grantedPermissions.size() == 0) {
                callbackAllDenied(context);
            } else {
                callbackBoth(context);
            }
        }
    }


    //获得还没授权的权限
    public static List<PermissionParam> getDeniedPermissions(PermissionChecker permissionChecker, Context context,
                                                             List<PermissionParam> mAllPermissions) {
        List<PermissionParam> permissionParams = new ArrayList<>();
        // PermissionAty sets this flag after the first nonempty system result. From then on,
        // denied optional permissions are left out of the denied list.
        boolean isRequestNecessaryPermission =  SPUtil.getBooleanFromSharedPreferences(context,"necessary_permission",
                "velvonex_file");
        if(!mAllPermissions.isEmpty()){
            for(PermissionParam permissionParam : mAllPermissions){
                if(!permissionChecker.hasPermission(context,permissionParam.getPermission())){
                    if(isRequestNecessaryPermission && !permissionParam.isNecessary()){
                        //申请过必要权限不处理非必要权限
                    }else {
                        permissionParams.add(permissionParam);
                    }
                }
            }
        }
        return permissionParams;
    }

    //获得已授权权限
    public static List<PermissionParam> getGrantedPermissions(PermissionChecker permissionChecker, Context context,
                                                              List<PermissionParam> mAllPermissions) {
        List<PermissionParam> permissionParams = new ArrayList<>();
        // Unlike the denied list, no necessity filter is applied here. So once the flag is set, a
        // denied optional permission appears in neither list.
        for(PermissionParam p : mAllPermissions){
            if(permissionChecker.hasPermission(context,p.getPermission())){
                permissionParams.add(p);
            }
        }
        return permissionParams;
    }
}

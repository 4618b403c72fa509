package com.pelvero.jz3d.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.pelvero.jz3d.permission.api.IAction;
import com.pelvero.jz3d.permission.api.IDeniedDialog;
import com.pelvero.jz3d.permission.api.IPermissionRequestCallback;
import com.pelvero.jz3d.permission.api.IPermissionSettingCallback;
import com.pelvero.jz3d.permission.api.IRationale;
import com.pelvero.jz3d.permission.api.ISettingPageDialog;
import com.pelvero.jz3d.permission.widget.DeniedDialogImpl;
import com.pelvero.jz3d.permission.widget.NecessaryPermissionDialog;
import com.pelvero.jz3d.permission.widget.RationaleDialogImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 运行时权限申请
 * Permissions already granted are answered at once; the others are asked for by PermissionActivity,
 * which reports back through the two callbacks. Every start ends with exactly one
 * IAction.onAction, with non-null granted and denied lists.
 */
public class AgentPermission implements IPermissionRequestCallback, IPermissionSettingCallback
{
    private List<PermissionParam> mPermissionList = null;
    private IAction mRequestCallback = null;

    private IRationale mRationale = null;
    private IDeniedDialog mDeniedDialog = null;
    private ISettingPageDialog mSettingPageDialog = null;

    /**
     * The request PermissionActivity is answering; a start made meanwhile waits in mWaiting, so
     * each callback reaches the IAction of its own request.
     */
    private Request mCurrent = null;
    private final LinkedList<Request> mWaiting = new LinkedList<>();

    private static class Request
    {
        final Context context;
        final List<PermissionParam> all;
        final IAction action;
        List<PermissionParam> asked;

        Request(Context context, List<PermissionParam> all, IAction action)
        {
            this.context = context;
            this.all = all;
            this.action = action;
        }
    }

    /**
     * Sets the dialogs PermissionActivity shows; must run before start.
     */
    public AgentPermission build()
    {
        mRationale = new RationaleDialogImpl();
        mDeniedDialog = DeniedDialogImpl.getInstance();
        mSettingPageDialog = NecessaryPermissionDialog.getInstance();
        return this;
    }

    public void setPermissionList(List<PermissionParam> permissionList)
    {
        mPermissionList = permissionList;
    }

    public void setRequestCallback(IAction requestCallback)
    {
        mRequestCallback = requestCallback;
    }

    /**
     * The list and callback set so far belong to this request; later setters only affect the next
     * start.
     */
    public void start(Context context)
    {
        if (mRationale == null)
        {
            throw new AgentPermissionException("build() must be called before start()");
        }
        if (mPermissionList == null || mRequestCallback == null)
        {
            throw new AgentPermissionException("permission list and request callback must be set before start()");
        }
        Request request = new Request(context, new ArrayList<>(mPermissionList), mRequestCallback);
        if (mCurrent != null)
        {
            mWaiting.add(request);
            return;
        }
        run(request);
    }

    private void run(Request request)
    {
        List<PermissionParam> asked = new ArrayList<>();
        for (PermissionParam param : request.all)
        {
            if (ContextCompat.checkSelfPermission(request.context, param.getPermission()) != PackageManager.PERMISSION_GRANTED)
            {
                asked.add(param);
            }
        }
        if (asked.isEmpty())
        {
            request.action.onAction(PermissionActivity.REQUEST_CODE_PERMISSION, request.all, new ArrayList<PermissionParam>());
            runNext();
            return;
        }
        request.asked = asked;
        mCurrent = request;
        PermissionActivity.start(request.context, this, asked);
    }

    private void runNext()
    {
        if (mCurrent == null && !mWaiting.isEmpty())
        {
            run(mWaiting.removeFirst());
        }
    }

    IRationale getRationale()
    {
        return mRationale;
    }

    IDeniedDialog getDeniedDialog()
    {
        return mDeniedDialog;
    }

    ISettingPageDialog getSettingPageDialog()
    {
        return mSettingPageDialog;
    }

    /**
     * Outcome of the last system request: an asked permission counts as granted only if its result
     * says so, so empty arrays (an interrupted request) deny all of them.
     */
    @Override
    public void callback(int requestCode, String[] permissions, int[] grantResults)
    {
        if (mCurrent == null)
        {
            return;
        }
        Set<String> denied = new HashSet<>();
        for (PermissionParam param : mCurrent.asked)
        {
            denied.add(param.getPermission());
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++)
        {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
            {
                denied.remove(permissions[i]);
            }
        }
        end(requestCode, denied);
    }

    /**
     * Outcome after the settings page: what is still ungranted there is denied.
     */
    @Override
    public void callback(int requestCode, int resultCode, List<PermissionParam> unGrantedList, List<PermissionParam> grantedList)
    {
        if (mCurrent == null)
        {
            return;
        }
        Set<String> denied = new HashSet<>();
        for (PermissionParam param : unGrantedList)
        {
            denied.add(param.getPermission());
        }
        end(requestCode, denied);
    }

    private void end(int requestCode, Set<String> denied)
    {
        Request request = mCurrent;
        mCurrent = null;
        List<PermissionParam> grantedList = new ArrayList<>();
        List<PermissionParam> deniedList = new ArrayList<>();
        for (PermissionParam param : request.all)
        {
            if (denied.contains(param.getPermission()))
            {
                deniedList.add(param);
            }
            else
            {
                grantedList.add(param);
            }
        }
        request.action.onAction(requestCode, grantedList, deniedList);
        runNext();
    }
}

package com.pelvero.jz3d.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelvero.jz3d.permission.api.IDeniedExecutor;
import com.pelvero.jz3d.permission.api.IRationalExecutor;
import com.pelvero.jz3d.permission.api.ISettingPageExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请页面
 * Transparent page without a layout (declared with a translucent theme). It asks the system for the
 * permissions AgentPermission found ungranted, then:
 * - all granted: ends;
 * - denied, and the system would ask again: the denied dialog, which ends the request;
 * - denied for good ("don't ask again"): the rationale dialog, which offers the settings page;
 *   back from there, anything still ungranted gets the necessary-permission dialog (settings
 *   again, or exit).
 * Every end finishes the page and calls the agent once.
 */
public class PermissionActivity extends Activity
{
    static final int REQUEST_CODE_PERMISSION = 0x00000701;
    static final int REQUEST_CODE_SETTING = 0x00000702;

    /**
     * Static because the page is opened by an Intent, which cannot carry the agent; start sets
     * them and each end clears them.
     */
    private static AgentPermission sAgent = null;
    private static List<PermissionParam> sPermissions = null;

    private String[] mLastPermissions = new String[0];
    private int[] mLastResults = new int[0];

    static void start(Context context, AgentPermission agent, List<PermissionParam> permissions)
    {
        sAgent = agent;
        sPermissions = permissions;
        Intent intent = new Intent(context, PermissionActivity.class);
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Nobody waits for an answer any more, e.g. after the process was recreated.
        if (sAgent == null || sPermissions == null)
        {
            finish();
            return;
        }
        // A page recreated by the system already has its request or settings page under way.
        if (savedInstanceState == null)
        {
            requestPermission();
        }
    }

    private void requestPermission()
    {
        String[] names = new String[sPermissions.size()];
        for (int i = 0; i < names.length; i++)
        {
            names[i] = sPermissions.get(i).getPermission();
        }
        ActivityCompat.requestPermissions(this, names, REQUEST_CODE_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode != REQUEST_CODE_PERMISSION || sAgent == null)
        {
            return;
        }
        mLastPermissions = permissions;
        mLastResults = grantResults;
        // Empty arrays mean the request was interrupted: it ends with everything asked denied.
        if (grantResults.length == 0)
        {
            endRequest();
            return;
        }
        final List<PermissionParam> deniedList = new ArrayList<>();
        boolean neverAsk = false;
        for (PermissionParam param : sPermissions)
        {
            if (!isGranted(param.getPermission(), permissions, grantResults))
            {
                deniedList.add(param);
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, param.getPermission()))
                {
                    neverAsk = true;
                }
            }
        }
        if (deniedList.isEmpty())
        {
            endRequest();
        }
        else if (neverAsk)
        {
            // The system will not show its dialog again, so only the settings page can grant.
            sAgent.getRationale().showRationale(this, deniedList, new IRationalExecutor()
            {
                @Override
                public void execute(Context context)
                {
                    openSettingPage();
                }

                @Override
                public void cancel(Context context)
                {
                    showDeniedDialog(deniedList);
                }
            });
        }
        else
        {
            showDeniedDialog(deniedList);
        }
    }

    private static boolean isGranted(String permission, String[] permissions, int[] grantResults)
    {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++)
        {
            if (permission.equals(permissions[i]))
            {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    private void showDeniedDialog(List<PermissionParam> deniedList)
    {
        sAgent.getDeniedDialog().showDialog(this, deniedList, new IDeniedExecutor()
        {
            @Override
            public void resume()
            {
                requestPermission();
            }

            @Override
            public void cancel()
            {
                endRequest();
            }
        });
    }

    private void openSettingPage()
    {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        try
        {
            startActivityForResult(intent, REQUEST_CODE_SETTING);
        }
        catch (ActivityNotFoundException e)
        {
            onSettingPageReturn(Activity.RESULT_CANCELED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SETTING && sAgent != null)
        {
            onSettingPageReturn(resultCode);
        }
    }

    /**
     * The settings page gives no result of its own, so the grants are read again.
     */
    private void onSettingPageReturn(final int resultCode)
    {
        final List<PermissionParam> unGrantedList = new ArrayList<>();
        final List<PermissionParam> grantedList = new ArrayList<>();
        for (PermissionParam param : sPermissions)
        {
            if (ContextCompat.checkSelfPermission(this, param.getPermission()) == PackageManager.PERMISSION_GRANTED)
            {
                grantedList.add(param);
            }
            else
            {
                unGrantedList.add(param);
            }
        }
        if (unGrantedList.isEmpty())
        {
            endSetting(resultCode, unGrantedList, grantedList);
            return;
        }
        sAgent.getSettingPageDialog().showDialog(this, unGrantedList, new ISettingPageExecutor()
        {
            @Override
            public void resume()
            {
                openSettingPage();
            }

            @Override
            public void cancel()
            {
                endSetting(resultCode, unGrantedList, grantedList);
            }
        });
    }

    /**
     * The statics are cleared before the agent is called, since its callback may start the next
     * request.
     */
    private void endRequest()
    {
        finish();
        AgentPermission agent = sAgent;
        sAgent = null;
        sPermissions = null;
        agent.callback(REQUEST_CODE_PERMISSION, mLastPermissions, mLastResults);
    }

    private void endSetting(int resultCode, List<PermissionParam> unGrantedList, List<PermissionParam> grantedList)
    {
        finish();
        AgentPermission agent = sAgent;
        sAgent = null;
        sPermissions = null;
        agent.callback(REQUEST_CODE_SETTING, resultCode, unGrantedList, grantedList);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The page is left only through the dialogs, so that the agent always gets its answer.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

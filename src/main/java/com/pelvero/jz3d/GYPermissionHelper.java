/*
 * Requests runtime permissions through one shared AgentPermission, built on first use and held by
 * a lazily created singleton. Each public method builds a list of PermissionParam entries, each
 * pairing a manifest permission with a localized message looked up by key, and then hands the list
 * and callback to the agent and starts it with the given context. Because the agent is reused,
 * each request replaces the list and callback set by the one before.
 */
package com.pelvero.jz3d;

import android.Manifest;
import android.content.Context;

import com.pelvero.jz3d.permission.AgentPermission;
import com.pelvero.jz3d.permission.PermissionParam;
import com.pelvero.jz3d.permission.api.IAction;
import com.pelvero.jz3d.utils.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief 权限帮助类
 */
public class GYPermissionHelper
{
    private static GYPermissionHelper instance = null;

    public static GYPermissionHelper getInstance()
    {
        if (instance == null)
        {
            instance = new GYPermissionHelper();
        }
        return instance;
    }

    private GYPermissionHelper()
    {

    }

    private AgentPermission mAgent = null;

    /**
     * build runs once, right after construction, before any list or callback is set.
     */
    private AgentPermission getAgent()
    {
        if ( null == mAgent )
        {
            mAgent = new AgentPermission();
            mAgent.build();
        }
        return mAgent;
    }

    /**
     * The list and callback must be set before start, since every request shares this one agent.
     */
    private static void requestPermission(IAction action, Context context, List<PermissionParam> list)
    {
        AgentPermission agent = getInstance().getAgent();
        agent.setPermissionList(list);
        agent.setRequestCallback(action);
        agent.start(context);
    }

    /**
     * 请求获取基础权限
     * @param action
     * @param context
     */
    public static void getNecessaryPermissions(IAction action, Context context)
    {
        // The list is left empty, so the agent is started with no permissions to request.
        List<PermissionParam> list = new ArrayList<>();

        requestPermission(action, context, list);
    }

    /**
     * @brief 请求开启相机权限
     * @param action
     * @param context
     */
    public static void openCamera(IAction action, Context context)
    {
        List<PermissionParam> list = new ArrayList<>();
        // The message is fetched by key from LanguageUtil, so it follows the current language.
        list.add(new PermissionParam(Manifest.permission.CAMERA, LanguageUtil.getString("permission_camera")));
        requestPermission(action, context, list);
    }

    /**
     * @brief 请求开启相册权限
     * @param action
     * @param context
     */
    public static void openAlbum(IAction action, Context context)
    {
        List<PermissionParam> list = new ArrayList<>();
        list.add(new PermissionParam(Manifest.permission.READ_EXTERNAL_STORAGE, LanguageUtil.getString("permission_read_storage")));
        requestPermission(action, context, list);
    }

    /**
     * @brief 请求开启录音权限
     * @param action
     * @param context
     */
    public static void openAudio(IAction action, Context context)
    {
        List<PermissionParam> list = new ArrayList<>();
        list.add(new PermissionParam(Manifest.permission.RECORD_AUDIO, LanguageUtil.getString("permission_audio_record")));
        requestPermission(action, context, list);
    }
}

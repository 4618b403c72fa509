package com.velvonex.sdk.permission;

import android.content.Context;

import com.velvonex.sdk.permission.api.Action;
import com.velvonex.sdk.permission.entity.PermissionParam;

import java.util.List;

/**
 * 权限申请入口：
 * new VelvonexAgentPermission().build().setPermissionList(list).setRequestCallback(action).start(activity)
 */
public class VelvonexAgentPermission {

    /**
     * Each request gets its own AgentRuntimeRational, which resets itself after its result.
     */
    public Builder build() {
        return new Builder(new AgentRuntimeRational());
    }

    public static class Builder {

        private final AgentRuntimeRational agentRuntimeRational;

        private Builder(AgentRuntimeRational agentRuntimeRational) {
            this.agentRuntimeRational = agentRuntimeRational;
        }

        public Builder setPermissionList(List<PermissionParam> permissions) {
            agentRuntimeRational.setPermission(permissions);
            return this;
        }

        public Builder setRequestCallback(Action action) {
            agentRuntimeRational.setRequestCallback(action);
            return this;
        }

        /**
         * The context must be an Activity: the permission page is started from it. Throws when a
         * permission is not declared in the manifest.
         */
        public void start(Context context) {
            agentRuntimeRational.start(context);
        }
    }
}

/*
 * Continuation that a rationale prompt calls to proceed or abandon, given a Context.
 */
package com.pelvero.jz3d.permission.api;

import android.content.Context;

public interface IRationalExecutor
{
    void execute(Context context);

    void cancel(Context context);
}

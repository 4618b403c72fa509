/*
 * Two-way continuation that a denied-permission dialog calls once the user picks an action.
 */
package com.pelvero.jz3d.permission.api;

public interface IDeniedExecutor
{
    void resume();

    void cancel();
}

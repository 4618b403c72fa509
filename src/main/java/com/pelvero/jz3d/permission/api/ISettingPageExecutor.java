/*
 * Resume-or-cancel continuation that a necessary-permission dialog triggers from its buttons.
 */
package com.pelvero.jz3d.permission.api;

public interface ISettingPageExecutor
{
    void resume();

    void cancel();
}

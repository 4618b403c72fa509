/*
 * Action for Google achievements: unlock one, add numSteps to an incremental one, or show the
 * achievement screen.
 */
package com.velvonex.sdk.iapi.social;

import com.velvonex.sdk.iapi.IAction;

public interface IGoogleSocialAction extends IAction {

    void unlockAchievement(String achievementId);

    void increment(String achievementId, int numSteps);

    void showAchievements();

}

/*
 * Deferred UI action that a caller posts to a view or handler; the int type picks what run does
 * with the target. Types 0 and 1 scroll a recommendation adapter to its selection, and types 2 and
 * 3 request focus on a subtitle-settings page. Type 4 winds down MainActivity when the user is not
 * logged in. Any other type restores LiveAct's list selection. The target must be of the class its
 * type expects, or the cast fails.
 */
package com.vallarex.live;

import android.app.Activity;
import android.content.Intent;

import app.subtitle.settings.AbsSubSetMenuPage;
import app.subtitle.settings.AdjustPositionPage;

import com.rendara.data.UsrInfo;
import com.models.vod.newvod.MainActivity;
import com.renbevia.live.LiveAct;

public final class TaskRunnable implements Runnable {
    public final int taskType;
    public final Object target;

    public TaskRunnable(Object target, int taskType){
        this.taskType = taskType;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (taskType){
            case 0:
                RecomAdapter.scrollToSelection((RecomAdapter)target);
                break;
            case 1:
                RecomImgAdapter.scrollToSelection((RecomImgAdapter)target);
                break;
            case 2:
            {
                AbsSubSetMenuPage page = (AbsSubSetMenuPage)target;
                // Focuses the page item at its selected index; the index must lie within items.
                page.items[page.selectedIndex].requestFocus();
                break;
            }
            case 3:
            {
                AdjustPositionPage page = (AdjustPositionPage)target;
                page.pageRoot.requestFocus();
                break;
            }
            case 4:
            {
                MainActivity.ActListener cls = (MainActivity.ActListener)target;
                do {
                    // A successful login skips the whole wind-down.
                    if (UsrInfo.Ins().isLoginOK()) {//登录成功
                        break;
                    }

                    int fragCount = cls.activity.getSupportFragmentManager().getBackStackEntryCount();
                    // Pops fragCount minus one times, keeping one entry; with 4 entries this pops
                    // 3. popBackStack is asynchronous, so the pops happen later.
                    for (int i = fragCount; i > 1; i--) {
                        cls.activity.getSupportFragmentManager().popBackStack();//只保留一个fragment
                    }

                    // The result carries INFO_KEY as an empty string.
                    Intent data = new Intent();
                    data.putExtra("INFO_KEY", "");
                    cls.activity.setResult(Activity.RESULT_OK, data);
                    cls.activity.execStop();
                    cls.activity.execDestroy();
                }while (false);
            }
                break;
            // Any type not listed above, including negative ones, ends up here.
            default:
                LiveAct.restoreListSelection((LiveAct)target);
                break;
        }
    }
}

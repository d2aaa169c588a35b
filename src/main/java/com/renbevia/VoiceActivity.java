package com.renbevia;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.melmeria.datas.MeanParser;

import utils.EventBus;

/**
 * Base of every screen (through com.models.vod.base.BaseActivity). Each screen is tracked in the
 * EventBus while it exists, and a voice result that asks for another app or screen is handed to
 * {@link #handleAppLaunch(MeanParser, Bundle)}, which each screen overrides.
 */
public class VoiceActivity extends FragmentActivity {

    /**
     * Opens the screen named by a voice result. Returns false when this screen cannot open it,
     * and the caller then speaks "no such app".
     */
    public boolean handleAppLaunch(MeanParser meanParser, Bundle fromBundle) {
        // Screens that do not override never open anything, so the caller always speaks "no such
        // app".
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy. A subclass that overrides either method without
        // calling super leaves the EventBus list out of step.
        EventBus.getInstance().addActivity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().removeActivity(this);
    }
}

// Stand-in for the Unity engine's activity: no engine runs here; on create it becomes
// UnityPlayer.currentActivity, as Unity's player makes it.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}

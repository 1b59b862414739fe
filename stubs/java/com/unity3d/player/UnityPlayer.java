// Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity engine is not rebuilt):
// only the member the game's Java code reads, the activity Unity runs in.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}

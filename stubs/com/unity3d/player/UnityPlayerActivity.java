// Stand-in for the Unity player's activity, the one the manifest declares and the game launches in.
// Unity itself is the host program and is not rebuilt here: this is a bare Activity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}

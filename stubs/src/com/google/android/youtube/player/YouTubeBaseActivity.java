// Stand-in for the YouTube Android Player API's YouTubeBaseActivity (a jar Google distributes, not on any registry).
// The app uses no YouTube player view; BaseActivity only needs it as a plain android.app.Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}

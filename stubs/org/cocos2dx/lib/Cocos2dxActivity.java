/*
 * Stand-in for the game engine's activity (cocos2d-x). The engine is not rebuilt: this is a
 * plain Activity, so that the game's launcher activity runs on it.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}

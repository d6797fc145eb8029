/*
 * Stand-in for the AndBase library's base activity, which no registry serves: a plain Activity,
 * as the one screen built on it calls nothing of its own from it.
 */
package com.ab.activity;

import android.app.Activity;

public class AbActivity extends Activity {
}

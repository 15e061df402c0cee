package com.privador.lib;

import android.app.Activity;

/** The base activity of a game that runs on the engine. */
public class MunchyActivity extends Activity {
}

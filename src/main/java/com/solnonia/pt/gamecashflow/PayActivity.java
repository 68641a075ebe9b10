package com.solnonia.pt.gamecashflow;

import android.app.Activity;

/**
 * The screen that carries out TWMGameCash's pending pay request.
 */
public class PayActivity extends Activity {
}

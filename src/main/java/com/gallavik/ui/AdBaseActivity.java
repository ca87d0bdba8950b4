package com.gallavik.ui;

import android.app.Activity;

/**
 * Empty translucent activity (theme set in the manifest). The dialog-style ads, NativeDialogAdHelper
 * and FeedAdHelper5, add their views to it and finish it when the ad closes.
 */
public class AdBaseActivity extends Activity {
}

/*
 * Shows a full-screen splash with the app icon and stores the launch time through SPUtils. Back
 * presses open a confirm dialog. Choosing exit sets SPLASH_ACTIVITY_IS_GAMEOVER and finishes the
 * activity, and onResume clears the flag again. The latest instance is kept in a static field for
 * getSplashActivity and the dialog.
 */
package com.gallavik.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.gallavik.R;
import com.gallavik.ad.AdUtils;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.ResourceUtils;
import com.gallavik.utils.SPUtils;

public class SplashActivity extends Activity {

    private static final String TAG = "SplashActivity";
    public static boolean SPLASH_ACTIVITY_IS_GAMEOVER = false;
    private static Activity mActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mActivity is stored statically so getSplashActivity and the back dialog can reach the
        // latest splash instance.
        mActivity = this;
        // Window features must be requested before content is set, so these calls come before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        if (AdUtils.isOutChannel()) {
            setContentView(R.layout.activity_splash_huawei);
        }else {
            setContentView(R.layout.activity_splash_xlab);
        }

        //获取图标id
        int launchImageId = ResourceUtils.getMipmapIdByName(this, "app_icon");
        // A result of 0 means no mipmap by that name, so the code falls back to ic_launcher.
        if (launchImageId == 0) {
            launchImageId = ResourceUtils.getMipmapIdByName(this, "ic_launcher");
        }
        ImageView iconIv = findViewById(R.id.iv_icon);
        iconIv.setImageResource(launchImageId);
        //用于记录进入闪屏时间
        SPUtils.put("app_launch",System.currentTimeMillis());

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d("SplashActivity onResume");
        // Cleared on every resume, so an exit choice from an earlier dialog does not carry over.
        SPLASH_ACTIVITY_IS_GAMEOVER = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public static Activity getSplashActivity(){
        return mActivity;
    }

    @Override
    public void onBackPressed() {
        String title = "温馨提示";
        String message = "再按一次返回键将退出游戏。";
        String positive = "手滑了，继续游戏。";
        String negative = "退出游戏。";

        if (AdUtils.isOutChannel()) {
            title = "Tips";
            message = "Press the return key again to exit the game.";
            positive = "Continue the game.";
            negative = "Exit the game.";
        }


        // The dialog is built on the static mActivity, which is the latest splash instance. The
        // positive button only dismisses it.
        new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before finish so that code reading it during teardown
                        // sees the exit.
                        SPLASH_ACTIVITY_IS_GAMEOVER = true;
                        mActivity.finish();
                    }
                })
                .show();
    }
}

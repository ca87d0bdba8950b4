/*
 * Shows overlay panels on the current activity instead of real dialogs. Three static FrameLayouts
 * are reused. Each show call detaches its container from any previous parent and adds it to the
 * activity returned by ActivityLifecycleTracker. It then swaps in a freshly inflated layout as the
 * container's only child. The hide methods only empty a container, which stays attached until the
 * next show moves it. The set button in SetButDialog opens SetDialog with the same type code.
 */
package com.gallavik.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavik.R;
import com.gallavik.Xlab;
import com.gallavik.XlabMean;
import com.gallavik.internal.ActivityLifecycleTracker;
import com.gallavik.promo.PromoSDK;
import com.gallavik.utils.AppUtils;
import com.gallavik.utils.LogUtils;

public class ChannelDialog {

    private static final String TAG = "ChannelDialog.";
    /**
     * Built when the class loads, so Xlab.getContext must already return a usable context the
     * first time any member is touched.
     */
    private static final ViewGroup mSetButContainer = new FrameLayout(Xlab.getContext());
    private static final ViewGroup mSetContainer = new FrameLayout(Xlab.getContext());
    private static final ViewGroup mTipsContainer = new FrameLayout(Xlab.getContext());
    private static final String qqOppo = "客服QQ：" + "10000001";
    private static final String qqVivo = "客服QQ：" + "10000002";

    /**
     * Type codes: "0" shows the oppo row; "1" shows the gromore row; "2" shows the gromore row
     * without the user-agreement button; anything else hides both rows. type must not be null,
     * since equals is called on it.
     */
    public static void SetButDialog(final String type, int gravity, String url) {
        Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();
        LogUtils.d(TAG + "SetButDialog,type=" + type + ",gravity=" + gravity + ",currentActivity=" + currentActivity);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = XlabMean.convertGravity(gravity);

        // A view can have only one parent, and addContentView throws if the container is still
        // attached to an earlier activity.
        if (mSetButContainer.getParent() != null) {
            ((ViewGroup) mSetButContainer.getParent()).removeView(mSetButContainer);
        }
        currentActivity.addContentView(mSetButContainer, params);
        // Inflated with a null root, so the container's wrap-content params and gravity set the
        // position.
        View contentView = LayoutInflater.from(currentActivity).inflate(R.layout.layout_set_but, null);

        LinearLayout oppoButLayout = contentView.findViewById(R.id.oppo_but_layout);
        LinearLayout gromoreButLayout = contentView.findViewById(R.id.gromore_but_layout);
        TextView setBut = contentView.findViewById(R.id.set_but);
        TextView moreBut = contentView.findViewById(R.id.more_but);
        TextView useBut = contentView.findViewById(R.id.use_but);
        TextView privacyBut = contentView.findViewById(R.id.privacy_but);

        if (type.equals("0")) {
            oppoButLayout.setVisibility(View.VISIBLE);
            gromoreButLayout.setVisibility(View.GONE);
        } else if (type.equals("1")) {
            oppoButLayout.setVisibility(View.GONE);
            gromoreButLayout.setVisibility(View.VISIBLE);
        } else if (type.equals("2")) {
            oppoButLayout.setVisibility(View.GONE);
            gromoreButLayout.setVisibility(View.VISIBLE);
            useBut.setVisibility(View.GONE);
        } else {
            oppoButLayout.setVisibility(View.GONE);
            gromoreButLayout.setVisibility(View.GONE);
        }

        setBut.setOnClickListener(v -> {
            LogUtils.d(TAG + "SetButDialog,click setBut");
            SetDialog(type);
        });
        moreBut.setOnClickListener(view -> {
            LogUtils.d(TAG + "SetButDialog,click moreBut");
            PromoSDK.more(currentActivity);
        });

        useBut.setOnClickListener(view -> {
            LogUtils.d(TAG + "SetButDialog,click useBut");
            openUrl(currentActivity, "https://static.example/pages/game1/用户协议.html");
        });

        privacyBut.setOnClickListener(view -> {
            LogUtils.d(TAG + "SetButDialog,click privacyBut");
            String privacyUrl = "https://static.example/pages/privacy-policy-v2.html?name=";
            // The app name is appended only when getAppName does not return "0".
            if (!AppUtils.getAppName().equals("0")) {
                privacyUrl = privacyUrl + AppUtils.getAppName();
            }
            openUrl(currentActivity, privacyUrl);
        });

        // Clearing before adding keeps repeated calls from stacking panels.
        mSetButContainer.removeAllViews();
        mSetButContainer.addView(contentView);
        LogUtils.d(TAG + "SetButDialog end");
    }

    public static void SetDialog(final String type) {
        LogUtils.d(TAG + "SetDialog");
        final Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();

        // Wrap-content size, centered
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        if (mSetContainer.getParent() != null) {
            ((ViewGroup) mSetContainer.getParent()).removeView(mSetContainer);
        }
        currentActivity.addContentView(mSetContainer, params);
        View contentView = LayoutInflater.from(currentActivity).inflate(R.layout.layout_set_dialog, null);
        ImageView closeIv = contentView.findViewById(R.id.closeIv);
        TextView ysBut = contentView.findViewById(R.id.ys_but);
        TextView kefuQq = contentView.findViewById(R.id.kefu_qq);

        // Only types "0" and "2" set the support text; other types keep the layout's own text.
        if (type.equals("0")) {
            kefuQq.setText(qqOppo);
        } else if (type.equals("2")) {
            kefuQq.setText(qqVivo);
        }

        closeIv.setOnClickListener(view -> {
            LogUtils.d(TAG + "SetDialog,click closeIv");
            HideSetDialog();
        });
        ysBut.setOnClickListener(view -> {
            LogUtils.d(TAG + "SetDialog,click ysBut");
            String url = "https://static.example/pages/privacy-policy-v2.html?name=";
            if (!AppUtils.getAppName().equals("0")) {
                url = url + AppUtils.getAppName();
            }
            openUrl(currentActivity, url);
        });


        mSetContainer.removeAllViews();
        mSetContainer.addView(contentView);
    }

    public static void HideSetBut() {
        if (mSetButContainer != null) {
            mSetButContainer.removeAllViews();
        }
    }

    public static void HideSetDialog() {
        if (mSetContainer != null) {
            mSetContainer.removeAllViews();
        }
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK allows the start from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    public static void TipsDialog(String data) {
        LogUtils.d(TAG + "TipsDialog");
        final Activity currentActivity = ActivityLifecycleTracker.getCurrentActivity();

        // Wrap-content size, centered
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        if (mTipsContainer.getParent() != null) {
            ((ViewGroup) mTipsContainer.getParent()).removeView(mTipsContainer);
        }
        currentActivity.addContentView(mTipsContainer, params);
        View contentView = LayoutInflater.from(currentActivity).inflate(R.layout.layout_set_dialog, null);
        Button okBut = contentView.findViewById(R.id.ok_but);

        // The OK button empties only the tips container.
        okBut.setOnClickListener(view -> {
            LogUtils.d(TAG + "TipsDialog,click ysBut");
            if (mTipsContainer != null) {
                mTipsContainer.removeAllViews();
            }
        });


        mTipsContainer.removeAllViews();
        mTipsContainer.addView(contentView);
    }
}

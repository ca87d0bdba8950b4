/*
 * Shows a small pay screen, built in code from the goods name and price extras of its starting
 * intent. The pay button hands those to the SDK's pay call and, once that answers, writes the
 * result code to XlabMean and finishes; Cancel and Back write the not-paid code and finish without
 * calling it. Each way out through the screen's controls sets the result before finishing.
 */
package com.gallavik.zay;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.unionsdk.open.VivoUnionSDK;
import com.gallavik.XlabMean;
import com.gallavik.utils.LogUtils;
import com.gallavik.utils.SizeUtils;

/**
 * Pay screen opened by XlabMean.showPayMean. The answer goes to XlabMean.payCallBackResult
 * (1 paid, 2 not paid), which the waiting thread there polls.
 */
public class ZayActivity extends Activity {

    private static final String TAG = "ZayActivity.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives null, which the labels below then show as the text "null".
        String goodsName = getIntent().getStringExtra("goods_name");
        String goodsPrice = getIntent().getStringExtra("goods_price");
        LogUtils.d(TAG + "onCreate,goodsName=" + goodsName + ",goodsPrice=" + goodsPrice);

        // The screen is built in code: goods name, price, then the two buttons in a row.
        int padding = SizeUtils.dp2px(16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);

        TextView nameTv = new TextView(this);
        nameTv.setText("商品：" + goodsName);
        nameTv.setTextSize(18);
        root.addView(nameTv);

        TextView priceTv = new TextView(this);
        priceTv.setText("价格：" + goodsPrice);
        priceTv.setTextSize(18);
        priceTv.setPadding(0, padding, 0, padding);
        root.addView(priceTv);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);

        Button payBut = new Button(this);
        payBut.setText("支付");
        payBut.setOnClickListener((v) -> {
            LogUtils.d(TAG + "pay");
            // The screen stays open until this callback answers; the code is written before
            // finish, so the value is in place by the time the screen closes.
            VivoUnionSDK.pay(this, goodsName, goodsPrice, paid -> {
                LogUtils.d(TAG + "pay result,paid=" + paid);
                XlabMean.payCallBackResult = paid ? 1 : 2;
                finish();
            });
        });
        buttons.addView(payBut);

        Button cancelBut = new Button(this);
        cancelBut.setText("取消");
        cancelBut.setOnClickListener((v) -> cancel());
        buttons.addView(cancelBut);

        root.addView(buttons);
        setContentView(root);
    }

    /**
     * Back skips super, so the system does not close the screen on its own; cancel records not
     * paid and then finishes.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    // Cancel and Back both answer "not paid".
    private void cancel() {
        LogUtils.d(TAG + "cancel");
        XlabMean.payCallBackResult = 2;
        finish();
    }
}

// Stand-in for the entry screen of the UnionPay payment plug-in (com.brinetec.android.plugin), whose payment runs
// against UnionPay's servers, which are not part of this project. It takes the order the SDK hands it (extras
// upPay.Req, Broadcast, Environment), prints it as `unionpay <- pay(...)`, shows the order and the plug-in's own
// credit-card keyboard (CVN2 and expiry date), and answers as the plug-in does: a broadcast of the action named in
// Broadcast with extra upPay.Rsp = {"respCode","OrderId","Status"}. It reaches no bank, so a card typed in leaves the
// order unpaid: respCode "0000" with Status "01" (only "02" means paid); leaving the screen is "W101" (cancelled).
package com.brinetec.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brinetec.android.plugin.keyboard.CreditKeyboard;
import com.brinetec.android.plugin.keyboard.InputCallback;
import com.brinetec.android.plugin.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class BrinetecPluginLoadingActivity extends Activity implements InputCallback {
    private JSONObject order = new JSONObject();
    private CreditKeyboard keyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        System.out.println("unionpay <- pay(" + intent.getStringExtra("upPay.Req") + ", "
                + intent.getStringExtra("Broadcast") + ", " + intent.getStringExtra("Environment") + ")");
        try {
            order = new JSONObject(intent.getStringExtra("upPay.Req"));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        setContentView(ResourceUtil.inflateLayout(this, "brinetec_plugin_loading"));
        ((TextView) findViewById(ResourceUtil.getResourceId(this, "brinetec_plugin_order", "id"))).setText(
                String.format(Locale.US, "%s ¥%.2f", order.optString("OrderDesc"), order.optInt("OrderAmt") / 100.0));
        final View card = findViewById(ResourceUtil.getResourceId(this, "brinetec_plugin_card", "id"));
        card.setOnClickListener(v -> showKeyboard(card));
        card.post(() -> showKeyboard(card));
    }

    private void showKeyboard(View anchor) {
        keyboard = CreditKeyboard.show2(this, anchor, 3, 3, getResources().getConfiguration().orientation, this);
    }

    @Override
    public void onInputComplete(String input, String year, String month) {
        answer("0000", "01");
    }

    @Override
    public void onBackPressed() {
        answer("W101", null);
    }

    @Override
    protected void onDestroy() {
        if (keyboard != null) {
            keyboard.dismiss();
        }
        super.onDestroy();
    }

    private void answer(String respCode, String status) {
        JSONObject rsp = new JSONObject();
        try {
            rsp.put("respCode", respCode).put("OrderId", order.optString("OrderId")).putOpt("Status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent result = new Intent(getIntent().getStringExtra("Broadcast"));
        result.putExtra("upPay.Rsp", rsp.toString());
        sendBroadcast(result);
        finish();
    }
}

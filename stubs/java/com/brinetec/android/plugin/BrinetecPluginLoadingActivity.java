// Stand-in for the entry screen of the UnionPay payment plug-in (com.brinetec.android.plugin), a pay app whose
// payment runs against UnionPay's servers, which are not part of this project. It takes the order the SDK hands it
// (extras upPay.Req, Broadcast, Environment), prints it as `unionpay <- pay(...)`, and answers as the plug-in does:
// a broadcast of the action named in Broadcast with extra upPay.Rsp = {"respCode","OrderId","Status"}. The order
// stays unpaid: respCode "0000" with Status "01" (only "02" means paid).
package com.brinetec.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class BrinetecPluginLoadingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String order = intent.getStringExtra("upPay.Req");
        String action = intent.getStringExtra("Broadcast");
        String environment = intent.getStringExtra("Environment");
        System.out.println("unionpay <- pay(" + order + ", " + action + ", " + environment + ")");

        JSONObject rsp = new JSONObject();
        try {
            rsp.put("respCode", "0000");
            rsp.put("OrderId", new JSONObject(order).optString("OrderId"));
            rsp.put("Status", "01");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent result = new Intent(action);
        result.putExtra("upPay.Rsp", rsp.toString());
        sendBroadcast(result);
        finish();
    }
}

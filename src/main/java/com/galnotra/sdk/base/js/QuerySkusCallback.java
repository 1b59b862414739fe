/*
 * Receives the result of a remote SKU query, converts any returned SkuItem list into JSON, and
 * hands it to the receiver callback as "query_skus" along with the bridge's WebView. When the
 * query failed, the Bundle is null, the "skus" key is absent, or the list is null or empty, the
 * reply instead names every requested id in finalItems under "invalidProductIds". A reply carries
 * either "skuList" or "invalidProductIds", never both.
 */
package com.galnotra.sdk.base.js;

import android.os.Bundle;

import com.galnotra.sdk.BaseJsHandler;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.SdkJsApi;
import com.galnotra.sdk.base.model.SkuItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuerySkusCallback extends SDKRemoteCallback {
	final SdkJsApi sdkJsApi;
	final BaseJsHandler.ReceiverCallback callback;
	/**
	 * The product ids that were originally requested; they are read only to build the invalid-id
	 * reply.
	 */
	final String[] finalItems;

	public QuerySkusCallback(SdkJsApi sdkJsApi,BaseJsHandler.ReceiverCallback callback, String[] finalItems) {
		this.sdkJsApi = sdkJsApi;
		this.callback = callback;
		this.finalItems = finalItems;
	}

	@Override
	public void onCallback(boolean succeeded, int errorCode, Bundle data) {
		JSONArray skuListJSON = new JSONArray();
		// Becomes true for any non-empty list, even one whose entries are all null; that case
		// gives an empty skuList rather than the invalid-id reply.
		boolean isHaveSku = false;
		if(succeeded&&data != null){
			if(data.containsKey("skus")){
				List<SkuItem> skuItems = (List<SkuItem>)data.getSerializable("skus");
				if(skuItems!=null){
					if(!skuItems.isEmpty())
					{
						isHaveSku = true;
						for(SkuItem skuItem:skuItems){
							if(skuItem!=null){
								// Maps the type string to a number: "inapp" becomes 0, "subs"
								// becomes 1, and anything else, including null, stays -1.
								int iTemType = -1;
								if("inapp".equals(skuItem.getType())){
									iTemType = 0;
								}else if("subs".equals(skuItem.getType())){
									iTemType = 1;
								}
								JSONObject skuJSON = new JSONObject();
								try {
									skuJSON.put("title", skuItem.getTitle());
									skuJSON.put("description",skuItem.getDescription());
									skuJSON.put("formatPrice",skuItem.getPrice());
									skuJSON.put("productId",skuItem.getSku());
									skuJSON.put("itemType",iTemType);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Appended even if a put threw, so an entry may lack the fields
								// after the one that failed.
								skuListJSON.put(skuJSON);
							}
						}
					}
				}

			}
		}
		// without any sku info, every requested id is reported as invalid
		if (!isHaveSku) {
			JSONArray invalidProductIds = new JSONArray();
			// A null or empty finalItems gives an empty invalidProductIds array, not a missing
			// key.
			if(finalItems!=null && finalItems.length>0)
			{
				for(String itemId : finalItems)
				{
					invalidProductIds.put(itemId);
				}
			}
			JSONObject callBackData = new JSONObject();
			try {
				callBackData.put("invalidProductIds",invalidProductIds);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callback.receive("query_skus", sdkJsApi.getWebView(), callBackData);
		} else {
			JSONObject callBackData = new JSONObject();
			try {
				callBackData.put("skuList",skuListJSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callback.receive("query_skus", sdkJsApi.getWebView(), callBackData);
		}
	}
}

/*
 * Unity host activity that hands activity results to the Portrait singleton and permission results
 * to the permission Manager, in each case after UnityPlayerActivity has handled them first.
 */
package com.example.unity3d_jpush_demo;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import games.aoi.permission.Manager;
import games.aoi.portrait.Portrait;

public class UnityPluginActivity extends UnityPlayerActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded, whatever its request code or result code.
		Portrait.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Manager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}

package com.example.unity3d_jpush_demo;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class UnityPluginActivity extends UnityPlayerActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}

/*
 * Shows the activity_regist layout when created and adds no other behavior to a plain Android
 * Activity.
 */
package com.cn.taldedex.activity;

import android.app.Activity;
import android.os.Bundle;

import com.cn.taldedex.R;

/**
 * 
 * 功能：注册
 * 
 * **/
public class RegistActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
	}

}

/*
 * Singleton helpers for small UI effects: sliding an indicator arrow horizontally, and marking one
 * button in a group by text colour.
 */
package com.cn.taldedex.utils;

import android.graphics.Color;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import java.util.List;

public class AnimationTools {
	/**
	 * The field is public and mutable, so code outside getInstance can replace or clear the lazily
	 * created instance.
	 */
	public static AnimationTools animation=null;
	private AnimationTools() {}
	public static synchronized AnimationTools getInstance() {
		if (animation==null) {
			animation=new AnimationTools();
		}
		return animation;
	}
	
	public void ChangeArrowAnimation(float fromX,float toX,ImageView arrow){
		Animation a=new TranslateAnimation(fromX, toX, 0.0f, 0.0f);
		// Fill-after keeps the arrow at toX when the 200 ms slide ends, instead of snapping back.
		a.setFillAfter(true);
		a.setDuration(200);
		arrow.startAnimation(a);
	}
	
	public void ChangeButtonColor(Button changeBtn,Button[] nochangeBtns){
		for (Button button : nochangeBtns) {
			// This is an identity check, so the chosen button turns orange only if it is in the
			// array itself.
			if (button==changeBtn) {
				button.setTextColor(Color.parseColor("#FF6600"));
			}else {
				button.setTextColor(Color.parseColor("#666666"));
			}
		}
	}
	
	/** 改变字体颜色*/
	public void ChangeButtonColor(Button changeBtn,List<Button> nochangeBtns){
		// Unlike the array overload, null arguments return quietly. This overload uses white and
		// light grey.
		if (changeBtn==null || nochangeBtns ==null) {
			return;
		}
		for (Button button : nochangeBtns) {
			if (button==changeBtn) {
				button.setTextColor(Color.parseColor("#ffffff"));
			}else {
				button.setTextColor(Color.parseColor("#999999"));
			}
		}
	}
	
	
}

/*
 * Loads view animations from the app's animation resources through the Context given at
 * construction. Each getter inflates a new Animation object on every call.
 */
package com.renledor.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.renledor.R;

public class Animations {
	
	/**
	 * Every getter resolves its resource through this context, so it must stay valid for as long
	 * as animations are requested.
	 */
	private Context context;
	
	public Animations(Context context){
		this.context = context;
	}
	
   // 获取透明渐隐动画
	public Animation alphaAnimations_gone(){
		return AnimationUtils.loadAnimation(context, R.anim.alpha);
	}
	
   // 获取透明渐显动画
	public Animation alphaAnimations_show(){
		return AnimationUtils.loadAnimation(context, R.anim.alpha_s);
	}
	
   // 获取透明度动画
	public Animation A_Animation(){
		// Loads the same resource as alphaAnimations_gone, so both return equivalent animations.
		return AnimationUtils.loadAnimation(context, R.anim.alpha);
	}
	
   //获取缩放动画
	public Animation s_Animation(){
		return AnimationUtils.loadAnimation(context, R.anim.scale);
	}
	
    // 获取旋转动画
	public Animation r_Animation (){
		return AnimationUtils.loadAnimation(context, R.anim.rotate);
	}	
	
	public Animation t_Animation (){
		return AnimationUtils.loadAnimation(context, R.anim.translate);
	}
}

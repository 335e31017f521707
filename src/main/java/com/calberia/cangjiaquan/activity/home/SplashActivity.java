/*
 * Shows a splash image that fades from 30% to full opacity over two seconds and, when the fade
 * ends, picks the next screen. If the launch intent carries a URI containing cangjiaquan,
 * ActivitiesManager is first asked to pop activities other than this one. A stored version code
 * that differs from the installed one opens GuideActivity, otherwise MainActivity opens, and in
 * both cases the splash finishes.
 */
package com.calberia.cangjiaquan.activity.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.activity.BaseFragmengActivity;
import com.calberia.cangjiaquan.utils.ActivitiesManager;
import com.calberia.cangjiaquan.utils.CommonUtils;

public class SplashActivity extends BaseFragmengActivity {
	private ImageView splashIv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		getViews();
		setViews();
		setListeners();
		splash();
	}
	
	private void splash() {
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(2000);
		splashIv.startAnimation(aa);
		// The next screen is chosen only from onAnimationEnd, so navigation waits for the full
		// 2000 ms fade.
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				redirectTo();
			}
		});
	}

	/**
	 * 是否软件反向启动
	 */
	private boolean isWebStart() {
		boolean isWebStart = false;
		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri != null) {
			String url = uri.toString();
			if (!CommonUtils.isNull(url) 
					&& url.contains("cangjiaquan")) {
				isWebStart = true;
			}
		}
		return isWebStart;
	}
	
	/**
	 * 获取资源
	 */
	public void getViews() {
		splashIv = (ImageView) findViewById(R.id.splash_iv);
	}

	/**
	 * 控件设置
	 */
	public void setViews() {
	}

	/**
	 * 设置监听器
	 */
	public void setListeners() {
	}

	/**
	 * 加载数据
	 */
	public void initData() {
	}

	private void redirectTo(){
		if (isWebStart()) {
			ActivitiesManager.getInstance().popExceptActivity(SplashActivity.class);
		}	
		
		// Any difference opens the guide; for example, a stored 3 against an installed 4 shows it.
		// Equal codes go to MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so an existing MainActivity
		// in the task is brought forward with the activities above it cleared.
		if (mSession.getLastVersionCode() != CommonUtils.getVersionCode(this)) {
			GuideActivity.startActivity(this, true);
			finish();
		}else {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		
		
	}
}

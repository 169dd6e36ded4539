/*
 * Share callback that checks whether the target platform is named "SinaWeibo" and leaves the share
 * parameters unchanged.
 */
package com.renledor.ui;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

/** 演示快捷分享时设置分享内容的动态回调 **/
public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		if ("SinaWeibo".equals(platform.getName())) {// 判断是否是新浪微博
		}
	}
}

/*
 * Shows a title-less dialog with six tappable share targets and reports the chosen target to a
 * listener. The constructor builds the dialog from its layout, looks up each target row and
 * registers this object as the click handler for all six. show and dismiss simply forward to the
 * wrapped dialog. A click maps the tapped row to a SHARE_MEDIA value, hands it to the listener if
 * one is set, and then closes the dialog.
 */
package com.kk.dict.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.kk.dict.dictsw.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareDialog implements View.OnClickListener{
	private Context context;
	private RelativeLayout weixinCircleItem;
	private RelativeLayout weixinItem;
	private RelativeLayout sinaWeiboItem;
	private RelativeLayout qzoneItem;
	private RelativeLayout tencentWeiboItem;
	private RelativeLayout qqItem;
	private Dialog dialog;
	
	public ShareDialog(Context context) {
		this.context = context;
		dialog = new Dialog(this.context);
		// The no-title feature must be requested before setContentView; Android rejects window
		// feature requests once content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.share_dialog);
		weixinCircleItem = (RelativeLayout) dialog.findViewById(R.id.relative_weixin_circle);
		weixinItem = (RelativeLayout) dialog.findViewById(R.id.relative_weixin);
		sinaWeiboItem = (RelativeLayout) dialog.findViewById(R.id.relative_sina_weibo);
		qzoneItem = (RelativeLayout) dialog.findViewById(R.id.relative_qzone);
		tencentWeiboItem = (RelativeLayout) dialog.findViewById(R.id.relative_tencent_weibo);
		qqItem = (RelativeLayout) dialog.findViewById(R.id.relative_qq);
		
		weixinCircleItem.setOnClickListener(this);
		weixinItem.setOnClickListener(this);
		sinaWeiboItem.setOnClickListener(this);
		qzoneItem.setOnClickListener(this);
		tencentWeiboItem.setOnClickListener(this);
		qqItem.setOnClickListener(this);
	}
	
	public void show() {
		dialog.show();
	}
	
	public void dismiss() {
		dialog.dismiss();
	}
	
	public interface OnShareMediaListener {
		public void onShare(SHARE_MEDIA media);
	}
	
	private OnShareMediaListener shareListener;
	public void setShareListener(OnShareMediaListener listener) {
		this.shareListener = listener;
	}
	
	@Override
	public void onClick(View v) {
		// Starts as WEIXIN_CIRCLE, so a view that matches none of the six rows is reported as that
		// target.
		SHARE_MEDIA media = SHARE_MEDIA.WEIXIN_CIRCLE;
		if(v.equals(weixinCircleItem)) {
			media = SHARE_MEDIA.WEIXIN_CIRCLE;
		} else if(v.equals(weixinItem)) {
			media = SHARE_MEDIA.WEIXIN;
		} else if(v.equals(sinaWeiboItem)) {
			media = SHARE_MEDIA.SINA;
		} else if(v.equals(qzoneItem)) {
			media = SHARE_MEDIA.QZONE;
		} else if(v.equals(tencentWeiboItem)) {
			media = SHARE_MEDIA.TENCENT;
		} else if(v.equals(qqItem)) {
			media = SHARE_MEDIA.QQ;
		}
		// With no listener set, a tap only closes the dialog.
		if(shareListener != null) {
			shareListener.onShare(media);
		}
		dismiss();
	}
}

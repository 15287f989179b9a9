/*
 * Shows the CP ad panel inside a themed dialog. showCPDialog creates the static instance and shows
 * it, and show() runs onCreate, which starts DownloadService, inflates the layout, puts a
 * CPAdRequest panel into the dialog_image container and begins loading ads. Two seconds later a
 * transparent square button is pinned to the container's top-right corner; its click reaches the
 * listener from showCPDialog, whose doCancel dismisses the dialog. Each call to showCPDialog
 * overwrites the static mDialog and adRequest.
 */
package com.priririx.ad.appcp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priririx.ad.R;
import com.priririx.ad.service.DownloadService;

public class CPDialog extends Dialog {
	private Context context;
	private ImageView dialogCancel;
	private static CPAdRequest adRequest;
	private static CPDialog mDialog;
	private RelativeLayout mAdContainer;
	public interface ClickListenerInterface {
		 public void doConfirm();
		 public void doCancel();
	}
	private  ClickListenerInterface clickListenerInterface;
	public CPDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}
	public ImageView getImageView(){
		return dialogCancel;
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=new Intent(context,DownloadService.class);
		context.startService(intent);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dialog, null);
		setContentView(view);
		mAdContainer=(RelativeLayout) view.findViewById(R.id.dialog_image);
		dialogCancel=(ImageView) view.findViewById(R.id.dialog_button_cancel);
		// 实例CP广告
		adRequest = new CPAdRequest(mDialog,context);
		mAdContainer.addView(adRequest.addCpView(context));
		adRequest.showCpView(context);
		Handler handler=new Handler();
		// The button size reads range when this runs: the server value if the reply was parsed
		// within 2 s, otherwise the default of 20.
		handler.postDelayed(new Runnable(){
		    @Override
			public void run() {
		    	ImageButton ib=new ImageButton(context);
		    	ib.setBackgroundColor(Color.TRANSPARENT);
				// A range of 20 dp at density 2.0 gives a 40x40 px button.
				RelativeLayout.LayoutParams ibParams=new RelativeLayout.LayoutParams(dip2px(context, adRequest.getRange()), dip2px(context, adRequest.getRange()));
				ibParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				ibParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				ib.setOnClickListener(new clickListener());
				mAdContainer.addView(ib,ibParams);
		    }
		  }, 2000);
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
	}
	private class clickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The listener is set right after show(), well before the delayed button can exist.
			clickListenerInterface.doCancel();
		}
	}
	/**
	 * However the dialog goes (the close button, back, or no ads to show), its ads stop rotating
	 * and stop listening for downloads.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		adRequest.setIsLoop(false);
		context.unregisterReceiver(adRequest.getMyReceiver());
	}
	/**
	 * 显示CP提示框
	 */
	public static void showCPDialog(Context context){
		mDialog = new CPDialog(context, R.style.dialog);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		mDialog.setClicklistener(new ClickListenerInterface(){
			@Override
			public void doConfirm() {
				mDialog.dismiss();
			}
			@Override
			public void doCancel() {
				mDialog.dismiss();
				adRequest.setIsLoop(false);
			}
		});
	}
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}

/*
 * Demo screen with three buttons, each launching one ad format: a banner placed in the layout's ad
 * container, a dialog from CPDialog, and the AppListActivity screen. Only the banner keeps state
 * here. The current BannerAdRequest is replaced on each tap after the old one is destroyed, and it
 * is torn down again in onDestroy.
 */
package com.priririx.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.priririx.ad.appbanner.BannerAdRequest;
import com.priririx.ad.appcp.CPDialog;
import com.priririx.ad.appwall.AppListActivity;

public class MainActivity extends Activity {
	private BannerAdRequest adRequest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Button bannerbutton=(Button)findViewById(R.id.bannerbutton);
		Button chapingbutton=(Button)findViewById(R.id.chapingbutton);
		Button appwallbutton=(Button)findViewById(R.id.appwallbutton);

		bannerbutton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				RelativeLayout adContainer=(RelativeLayout)(findViewById(R.id.adcontainer));
				// a banner from an earlier tap stops rotating and listening before the new one starts
				if (adRequest != null) {
					adRequest.destroyBannerView(MainActivity.this);
				}
				adRequest = new BannerAdRequest();
				// addBannerView must run before showBannerView, because showBannerView's handler
				// fills the layout that addBannerView creates and stores.
				adContainer.addView(adRequest.addBannerView(MainActivity.this));
				adRequest.showBannerView(MainActivity.this);
			}

		});
		chapingbutton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				CPDialog.showCPDialog(MainActivity.this);
			}

		});
		appwallbutton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent it = new Intent(MainActivity.this, AppListActivity.class);
				MainActivity.this.startActivity(it);
				// Replaces the default activity transition with the platform's fade-in and
				// fade-out animations.
				MainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}

		});
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// the banner only exists once its button has been clicked
		if (adRequest != null) {
			adRequest.destroyBannerView(this);
		}
	}
}

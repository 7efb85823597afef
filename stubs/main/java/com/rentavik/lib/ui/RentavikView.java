/*
 * Stand-in for the ad SDK's ad view (an ad service is not rebuilt). With no ad server it has one
 * ad: a plain solid placeholder with the word "Ad". A click on the shown ad expands it, the next
 * click hides it, each told to the callback that JumptapAdaptor holds for the view's id.
 */
package com.rentavik.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.rentavik.lib.component.networkcomponent.jumptap.IJTOrmmaCallback;
import com.rentavik.lib.component.networkcomponent.jumptap.JumptapAdaptor;

public class RentavikView extends TextView {
	private String mPublisherId;
	private String mZoneId;
	private String mViewId;
	private String mPubTargetingParams;
	private IRentavikAdListener mListener;
	private boolean mExpanded;

	public RentavikView(Context context) {
		super(context);
	}

	public void setPublisherId(String publisherId) {
		mPublisherId = publisherId;
	}

	public void setZoneId(String zoneId) {
		mZoneId = zoneId;
	}

	public void setRentavikViewId(String viewId) {
		mViewId = viewId;
	}

	public void setRentavikAdListener(IRentavikAdListener listener) {
		mListener = listener;
	}

	public void setPubTargetingParams(String pubTargetingParams) {
		mPubTargetingParams = pubTargetingParams;
	}

	public void precacheAd() {
		if (mListener != null) {
			mListener.didPrecacheAd(mViewId);
		}
	}

	public void sendRequestForAd() {
		mExpanded = false;
		setText("Ad");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0, 90, 160));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				IJTOrmmaCallback callback = JumptapAdaptor.getJTOrmmaListener(mViewId);
				mExpanded = !mExpanded;
				if (callback == null) {
					return;
				}
				if (mExpanded) {
					callback.onExpand(mViewId);
				} else {
					callback.onHide(mViewId);
				}
			}
		});
	}

	public void destroy() {
		setOnClickListener(null);
		setText(null);
		setBackground(null);
		mListener = null;
	}

	/** The activity is shown again: a plain stand-in has nothing to resume. */
	public void onShowActivity() {
	}

	/** The activity is hidden: a plain stand-in has nothing to pause. */
	public void onHideActivity() {
	}
}

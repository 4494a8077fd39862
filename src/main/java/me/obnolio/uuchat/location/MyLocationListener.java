/*
 * Handles a fix from the Baidu location SDK: stores the coordinates locally, passes them with the
 * account token to ServiceHelper.setLocations, shows the address if a TextView was set, then calls
 * LocationHelper.stopLocation. One LocationInfo instance is reused for every fix, so the object
 * returned by getLocationInfo changes in place.
 */
package me.obnolio.uuchat.location;

import android.content.Context;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import java.util.HashMap;

import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.LocationUtil;

/**
 * 监听百度的定位返回数据
 */
public class MyLocationListener implements BDLocationListener {
	private Context mContext;
	private LocationInfo mLocationInfo;
	private TextView mTextView;

	public MyLocationListener(Context context) {
		mContext = context;
		mLocationInfo = new LocationInfo();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// 如果返回坐标不为空，那么可以接着处理返回的数据
		if (location != null) {
			double lat = location.getLatitude();
			double lng = location.getLongitude();

			// Double's string form uses exponent notation only when the magnitude is below 0.001
			// or at least 10^7, so a coordinate such as 1.0E-5 is reset to 0.0 before it is stored
			// or sent.
			if ((lat + "").indexOf("E") > -1) {
				lat = 0.0;
			}
			if ((lng + "").indexOf("E") > -1) {
				lng = 0.0;
			}
			mLocationInfo.mLat = lat;
			mLocationInfo.mLng = lng;
			// 将定位数据存储到本地
			LocationUtil.storeLocationInfo(mContext, mLocationInfo);
			
			/** 汇报到服务器 */
			String token = AccountUtil.getToken(mContext);
			User.getUser(AccountUtil.getUid(mContext));
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("token", token);
			params.put("latitude", mLocationInfo.mLat);
			params.put("longitude", mLocationInfo.mLng);
			
			ServiceHelper.getInstance(mContext).setLocations(params);
			
			// mTextView stays null unless setTextView was called, so the address is shown only in
			// that case.
			if (mTextView != null) {
				mTextView.setText(location.getAddrStr());
			}
			LocationHelper.getInstance(mContext).stopLocation();
		}
	}
	
	/**
	 * 得到当前定位数据
	 * @return
	 */
	public LocationInfo getLocationInfo() {
		return mLocationInfo;
	}
	
	/**
	 * 设置textview对象，以便得到定位后的副标题
	 * @param textView
	 */
	public void setTextView(TextView textView) {
		mTextView = textView;
	}
}

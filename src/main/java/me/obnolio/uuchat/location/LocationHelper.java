package me.obnolio.uuchat.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * The app's one Baidu location client: a screen sets the listener that gets the fixes and starts
 * locating; MyLocationListener stops it again after its first fix.
 */
public class LocationHelper {

	private static LocationHelper sInstance;

	private final LocationClient mLocationClient;

	private BDLocationListener mListener;

	private LocationHelper(Context context) {
		mLocationClient = new LocationClient(context);
	}

	public static synchronized LocationHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LocationHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Replaces the listener set before, so each fix goes to one listener only.
	 */
	public void setLocationListener(BDLocationListener listener) {
		if (mListener != null) {
			mLocationClient.unRegisterLocationListener(mListener);
		}
		mListener = listener;
		mLocationClient.registerLocationListener(listener);
	}

	public void startLocation() {
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}

	public void stopLocation() {
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}
}

/*
 * Serializable latitude and longitude pair; both stay 0.0 until assigned.
 */
package me.obnolio.uuchat.location;

import java.io.Serializable;

/**
 * 记录定位信息
 */
public class LocationInfo implements Serializable {

	
	public double mLat = 0.0;
	public double mLng = 0.0;
}

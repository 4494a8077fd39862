/*
 * A callback that receives an int result code and an Intent; ResultCode supplies fixed values and
 * EXTRA_DATA names an extra.
 */
package me.obnolio.uuchat.processor;

import android.content.Intent;

public interface ResourceProcessorCallback {
	
	enum ResultCode {
		VALID(10000), 
		INVALID(-10000),
		ERROR(-20000);
		
		public int mValue;
		ResultCode(int value) {
			mValue = value;
		}
	}
	
	public static final String EXTRA_DATA = "EXTRA_DATA";
	
	void send(int resultCode, Intent data);

}

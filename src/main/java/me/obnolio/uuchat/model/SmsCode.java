package me.obnolio.uuchat.model;

/**
 * Holds the SMS code purpose values.
 */
public interface SmsCode {
	/**类型 注册*/
	public static final int TYPE_REG = 1;
	/**类型 找回密码*/
	public static final int TYPE_RESET = 2;
}

package me.obnolio.uuchat.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Format checks for what the join and invitation screens read from their fields; each returns
 * false for null or empty input.
 */
public class CheckUtil {

    /**
     * An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits, e.g. "13812345678".
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * The sms code sent to the phone: 4 to 6 digits.
     */
    private static final Pattern CODE = Pattern.compile("^\\d{4,6}$");

    /**
     * At least 6 characters, letters and digits only, as the join screen's hint says.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,}$");

    /**
     * An invitation code: 4 to 8 letters or digits.
     */
    private static final Pattern ASK_CODE = Pattern.compile("^[A-Za-z0-9]{4,8}$");

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    private CheckUtil() {
    }

    public static boolean checkPhone(Context context, String phone) {
        return matches(PHONE, phone);
    }

    public static boolean checkCode(Context context, String code) {
        return matches(CODE, code);
    }

    public static boolean checkPassword(Context context, String password) {
        return matches(PASSWORD, password);
    }

    public static boolean checkAskCode(Context context, String askCode) {
        return matches(ASK_CODE, askCode);
    }

    public static boolean checkEmail(Context context, String email) {
        return matches(EMAIL, email);
    }

    private static boolean matches(Pattern pattern, String input) {
        return !TextUtils.isEmpty(input) && pattern.matcher(input).matches();
    }
}

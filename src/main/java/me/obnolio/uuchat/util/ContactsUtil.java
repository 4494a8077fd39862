/*
 * Reads the phone numbers stored in the device's contacts provider and turns each usable one into
 * a Contact carrying the display name, a normalized number and a one-character sort key.
 * getContacts drives the flow: each row's number goes through formatPhoneNumber and isPhoneNumber,
 * the account's own number is dropped, and the name goes through getPingYin and getSortKey to give
 * a letter A–Z or "#". The local account comes from getAccount, so the query runs against whatever
 * database ActiveAndroid currently has open. toContactsJson serializes a resulting list with Gson.
 */
package me.obnolio.uuchat.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.obnolio.uuchat.model.Contact;
import me.obnolio.uuchat.model.User;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class ContactsUtil {

    /**
     * Columns requested from the Phone table; data1 is the phone number column for those rows, and
     * the *_INDEX constants below are positions in this array.
     */
    private static final String[] PHONES_PROJECTION = new String[] { "display_name", "data1", "sort_key" };

    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;
    @SuppressWarnings("unused")
    private static final int SORT_KEY_PRIMARY_INDEX = 2;

    /**
     * Accepts exactly 11 digits: 13 plus any digit, 15 plus any digit but 4, 18 plus 0, 3, 4 or
     * 5–9, or 147, then eight more digits; "13812345678" passes while "15412345678" and
     * "1381234567" fail.
     */
    private static final String PHONES_NUMBER_PATTERN = "^((13[0-9])|(15[^4,\\D])|(18[0,3,4,5-9])|(14[7]))\\d{8}$";
    

    private ContactsUtil() {
    }

    /**
     * 得到手机通讯录联系人信息
     **/
    public static List<Contact> getContacts(Context context) {
        // Stays null when the query returns no cursor, so callers get null rather than an empty
        // list in that case.
        List<Contact> contacts = null;
    
        ContentResolver resolver = context.getContentResolver();
        // Rows come back in the provider's sort_key order; the sort key computed below does not
        // reorder the list.
        String sortOrder = "sort_key asc";
    
        // 获取手机联系人
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, sortOrder);
    
        if (cursor != null) {
    
            String uid = AccountUtil.getUid(context);
            User account = getAccount(uid);

            // With no stored account the comparison value falls back to an empty string.
            String localPhoneNumber = account == null ? "" : account.getUsername();
    
            contacts = new ArrayList<Contact>();
            // A row that throws while being read is skipped and the loop goes on; any other
            // exception stops the loop but keeps the contacts read so far; the cursor is
            // closed either way.
            try {
                while (cursor.moveToNext()) {
                    try {
                        // 获取手机号码
                        String phoneNumber = cursor.getString(PHONES_NUMBER_INDEX);
                        // A null number throws here and the inner catch skips the row. Example:
                        // "+86 138 1234 5678" becomes "13812345678", which then matches the
                        // pattern.
                        phoneNumber = formatPhoneNumber(phoneNumber);
                        // The own-number check compares the value MD5Util.toMd5_16 gives for the
                        // normalized number against the stored username.
                        if (isPhoneNumber(phoneNumber) && !MD5Util.toMd5_16(phoneNumber).equals(localPhoneNumber)) {
                            String name = cursor.getString(PHONES_DISPLAY_NAME_INDEX);
                            String pingyin = getPingYin(name);
                            // getPingYin already returns "#" or one uppercase letter and
                            // getSortKey leaves either unchanged, so pingyin here already holds
                            // the final key.
                            String sortKey = getSortKey(pingyin);
                            // Rows are not merged, so a number saved under several contacts yields
                            // one Contact per row.
                            contacts.add(new Contact(name, phoneNumber, sortKey));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return contacts;
    }

    /**
     * Takes the first character upper-cased if it is an ASCII letter, otherwise "#": "zhang" gives
     * "Z", "3d" gives "#"; both callers pass non-null strings.
     */
    private static String getSortKey(String pingyin) {
        String sortKey;
        if ("".equals(pingyin)) {
            sortKey = "#";
        } else {
            sortKey = pingyin.substring(0, 1).toUpperCase();
            if (!sortKey.matches("[A-Za-z]")) {
                sortKey = "#";
            }
        }
        return sortKey;
    }

    

    /**
     * 取字符串首字的拼音首字母(大写)作为排序键, 非字母时为#
     * @param a_nonChinese
     */
    public static String getPingYin(String a_nonChinese) {
        // Null names sort under "#".
        if (a_nonChinese == null) {
            return "#";
        }
        // For an empty name charArray[0] throws inside the try below, letter stays "" and the
        // result is "#".
        char[] charArray = a_nonChinese.toCharArray(); 
        String[] pingyin = new String[charArray.length]; 
        // 设置汉字拼音输出的格式
        HanyuPinyinOutputFormat formatter = new HanyuPinyinOutputFormat(); 
        // Lower case, no tone marks, "v" for ü; only the first letter of the reading survives
        // anyway.
        formatter.setCaseType(HanyuPinyinCaseType.LOWERCASE);// 小写 
        formatter.setToneType(HanyuPinyinToneType.WITHOUT_TONE);// 无声调 
        formatter.setVCharType(HanyuPinyinVCharType.WITH_V); 
        String letter = ""; 
        String str = a_nonChinese;
        int strLength = str.length(); 
        try{
            // 只处理首字
            if (java.lang.Character.toString(charArray[0]).matches("[\\u4E00-\\u9FA5]+")) {
                // Only the first character counts, and for a character with several readings only
                // the first reading returned is used: "张三" gives "zhang" and then "Z".
                pingyin = PinyinHelper.toHanyuPinyinStringArray(charArray[0], formatter); 
                letter += pingyin[0]; //只取
            } else {
                // A non-Chinese first character passes through as is: "Tom" gives "T", "3D" gives
                // "#".
                letter += java.lang.Character.toString(charArray[0]); 
            }
        }catch (Exception e){
            LogUtil.e(a_nonChinese);
            e.printStackTrace();
        }
        
        return getSortKey(letter);
    }

    /**
     * 获取本地user
     */
    public static User getAccount(String uid){
        // Returns the first User row whose uid matches, or null when none does.
        return new Select()
            .from(User.class)
            .where("uid=?",uid)
            .executeSingle();
    }

    public static boolean isPhoneNumber(String phoneNumber) {
        // Whole-string match, so any leftover separator such as "-" makes the number fail.
        return phoneNumber.matches(PHONES_NUMBER_PATTERN);
    }

    public static String formatPhoneNumber(String phoneNumber) {

        // Only spaces are removed; "138-1234-5678" keeps its dashes and later fails isPhoneNumber.
        phoneNumber = phoneNumber.replaceAll(" ", "");

        // Only the "+86" form is stripped; "008613812345678" just loses its leading zeros next and
        // becomes "8613812345678", too long for the pattern.
        if (phoneNumber.startsWith("+86")) {
            phoneNumber = phoneNumber.substring(3);
        }
        phoneNumber = removeTheFirstZero(phoneNumber);
        return phoneNumber;
    }

    public static String removeTheFirstZero(String phoneNumber) {
        // ^0* removes every leading zero, not only the first: "013812345678" becomes
        // "13812345678".
        Pattern p = Pattern.compile("^0*");
        Matcher m = p.matcher(phoneNumber);
        phoneNumber = m.replaceAll("");
        return phoneNumber;
    }

    /**
     * 返回Json字符串表示, 如果集合为空, 则返回null:<br>
     * 
     * @param list 集合
     * @return String Json字符串
     */
    public static String toContactsJson(final List<Contact> list) {
        String json = null;
        if (null != list && 0 < list.size()) {
            // Only fields marked with Gson's @Expose annotation appear in the output.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            json = gson.toJson(list);
        }
        return json;
    }

}

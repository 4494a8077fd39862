package me.obnolio.uuchat.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.obnolio.uuchat.model.Member;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.User;

public class ContactUtil {
    // 获取库Phone表字段
    private static final String[] PHONES_PROJECTION = new String[] {
            Phone.DISPLAY_NAME, Phone.NUMBER
    };

    // 联系人显示名称
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    // 电话号码
    private static final int PHONES_NUMBER_INDEX = 1;

    /**
     * Matches an 11-digit mobile number by prefix, e.g. "13812345678". The commas inside the
     * brackets are literal characters in the class, not separators.
     */
    public static final String MOBILE_PATTERN = "^((13[0-9])|(15[^4,\\D])|(18[0,3,4,5-9])|(14[7]))\\d{8}$";

    private ContactUtil() {
    }

    /**
     * 返回包含手机联系人信息的 list. Get all phone contacts with username, phone,
     * contact name. Username is processed by {@code MD5Util.toMd5_16(phone)}.
     * If the processed phone is same with username, discard it.
     * 
     * @param context
     * @param username
     * @return a list of phone contacts
     */
    public static List<User> getPhoneContacts(Context context, String username) {
        // Stays null when the query returns no cursor, so callers must handle null as well as an
        // empty list.
        List<User> contacts = null;
        // 得到ContentResolver对象
        ContentResolver cr = context.getContentResolver();
        // 取得电话本中开始一项的光标
        Cursor cursor = cr.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, "sort_key asc");
        // 光标开始循环
        if (cursor != null) {
            contacts = new ArrayList<User>();
            // One row per number, so a contact with several numbers can yield several users.
            while (cursor.moveToNext()) {
                // 取得电话号码(可能存在多个号码)
                String phone = cursor.getString(PHONES_NUMBER_INDEX);
                if (phone == null) {
                    continue;
                }

                // 取得联系人名字
                String contactName = cursor.getString(PHONES_DISPLAY_NAME_INDEX);

                // Normalised before matching and hashing, so "+86 138 1234 5678" and "13812345678"
                // give the same username.
                phone = formatPhoneNumber(phone);

                // 只有手机正确，并且不是用户本身的手机才加入列表
                if (isPhoneNumber(phone) && !MD5Util.toMd5_16(phone).equals(username)) {
                    User contact = new User();
                    contact.username = MD5Util.toMd5_16(phone);
                    contact.phone = phone;
                    contact.contactName = contactName;
                    contacts.add(contact);
                }
            }
            cursor.close();
        }

        return contacts;
    }

    /**
     * Throws on a null phone.
     */
    public static boolean isPhoneNumber(String phone) {
        return phone.matches(MOBILE_PATTERN);
    }

    /**
     * Format phone number: replace " " with "", remove "+86" and leading zeros
     * 
     * @param phoneNumber raw phone number
     * @return formatted phone number
     */
    public static String formatPhoneNumber(String phoneNumber) {
        // Only plain spaces are removed; dashes and other separators stay and make the number fail
        // the pattern.
        phoneNumber = phoneNumber.replaceAll(" ", "");
        if (phoneNumber.startsWith("+86")) {
            phoneNumber = phoneNumber.substring(3);
        }
        // Runs after the "+86" strip, so "+860138..." also loses its zero.
        phoneNumber = removeTheFirstZero(phoneNumber);
        return phoneNumber;
    }

    /**
     * Remove the leading zeros, such as "0012123", "0099089", "0012345" to "12123",
     * "99089", "12345"
     * 
     * @param phoneNumber
     * @return
     */
    public static String removeTheFirstZero(String phoneNumber) {
        Pattern pattern = Pattern.compile("^0*");
        Matcher m = pattern.matcher(phoneNumber);
        // "^0*" matches at the start only, e.g. "0012123" becomes "12123"; an all-zero string
        // becomes empty.
        return m.replaceAll("");
    }

    /**
     * Convert a list of contacts to json
     * 
     * @param users
     * @return a json, or null if there are no users
     */
    public static String toContactsJson(List<User> users) {
        if (users == null || users.isEmpty()) {
            return null;
        }

        // Only username and contact name are sent; the phone itself stays out of the JSON.
        List<Contact> contacts = new ArrayList<ContactUtil.Contact>(users.size());
        for (User user : users) {
            Contact contact = new Contact();
            contact.username = user.username;
            contact.contactName = user.contactName;
            contacts.add(contact);
        }

        return new Gson().toJson(contacts);
    }

    /**
     * Divide a list of sessions to some sets. One-to-one sessions with the
     * same real user are paired into one set; every other session forms a set
     * of its own. Sessions with fewer than two members are dropped.
     * 
     * @param sessions
     * @param self
     * @return A list of session list
     */
    public static List<ArrayList<Session>> divide(List<Session> sessions, User self) {
        // Returns null, not an empty list, for null or empty input, so every recursive caller
        // checks for null.
        if (sessions == null || sessions.isEmpty()) {
            return null;
        }
        List<ArrayList<Session>> sets = new ArrayList<ArrayList<Session>>();
        // Consumes the caller's list: sessions are removed as they are grouped, so the list is
        // emptied by the call.
        Session session = sessions.remove(0);
        if (session.getMembers() == null || session.getMembers().size() < 2) {
            return divide(sessions, self);
        }
        // Exactly two members here, since fewer than two was handled above.
        if (session.getMembers().size() <= 2) {// 一对一
            // 对方在成员列表中的位置
            int other_pos = 0;
            // 对方是否为虚拟用户
            boolean hasUnreal = false;
            for (Member user : session.getMembers()) {
                // If the first member is self, the other party sits at index 1; otherwise the loop
                // stops at index 0 and other_pos stays 0.
                if (user.getUid().equals(self.getUid())) {
                    other_pos = 1;
                    continue;
                }
                if (!user.isReal()) {
                    hasUnreal = true;
                }
                break;
            }
            // 如果对方是虚拟用户，自成一组
            if (hasUnreal) {
                ArrayList<Session> set = new ArrayList<Session>();
                set.add(session);
                sets.add(set);
                List<ArrayList<Session>> remaining = divide(sessions, self);
                if (remaining != null && !remaining.isEmpty()) {
                    sets.addAll(remaining);
                }
                return sets;
            }
            // 遍历剩下的会话集合，找到第一个和当前会话具有相同真实用户的会话，将这两个会话合为一组
            for (Iterator<Session> it = sessions.iterator(); it.hasNext();) {
                Session pair = it.next();
                List<Member> members = pair.getMembers();
                // Sessions with fewer than two members are dropped while scanning, so they never
                // show up later.
                if (members == null || members.size() < 2) {
                    it.remove();
                    continue;// 当前会话成员不足两个则移除
                }
                if (members.size() > 2) {
                    continue;// 当前会话多于两个用户则跳过
                }
                Member other = null;
                if (members.get(0).getUid().equals(session.getMembers().get(other_pos).getUid())) {
                    // 第一个是对方
                    other = members.get(0);
                } else if (members.get(1).getUid().equals(session.getMembers().get(other_pos).getUid())) {
                    // 第二个是对方
                    other = members.get(1);
                }
                // Pairing needs the other party to be the same real user, matched by uid; only
                // the first match is paired.
                if (other != null && other.isReal()) {
                    // 两个会话具有同一个真实用户，将此会话从列表中移除
                    it.remove();
                    // 两个会话放到一个集合
                    ArrayList<Session> set = new ArrayList<Session>();
                    set.add(session);
                    set.add(pair);
                    sets.add(set);
                    // 递归
                    List<ArrayList<Session>> remaining = divide(sessions, self);
                    if (remaining != null && !remaining.isEmpty()) {
                        sets.addAll(remaining);
                    }
                    return sets;
                }
            }
            // 没有合适的会话配对
            ArrayList<Session> set = new ArrayList<Session>();
            set.add(session);
            sets.add(set);
            // Recursion depth grows with the number of sessions, so a very long list can overflow
            // the stack.
            List<ArrayList<Session>> remaining = divide(sessions, self);
            if (remaining != null && !remaining.isEmpty()) {
                sets.addAll(remaining);
            }
            return sets;
        } else {// 群聊直接放到一个集合里
            ArrayList<Session> set = new ArrayList<Session>();
            set.add(session);
            sets.add(set);
            List<ArrayList<Session>> remaining = divide(sessions, self);
            if (remaining != null && !remaining.isEmpty()) {
                sets.addAll(remaining);
            }
            return sets;
        }
    }

    public static class Contact {
        public String username;
        public String contactName;
    }
}

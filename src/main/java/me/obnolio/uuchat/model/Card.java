/*
 * Read-only user profile card with getters plus derived values: counts of shared tags and
 * contacts, and an age and star sign computed from the birthday in milliseconds using the default
 * calendar and time zone.
 */
package me.obnolio.uuchat.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Card implements IModel {
	private String uid, nickname, avatar, city, collage, desc, distance;
	private int avatarVerifyState;
	private long birthday;
	private boolean isVerified, likeMe;
	/* 相同的标签 */
	private ArrayList<Tag> tagList;
	/* 相同的联系人 */
	private ArrayList<String> sameContactList;
	/* 最新动态 */
	private ArrayList<String> statusList;

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getAvatarVerifyState() {
		return avatarVerifyState;
	}

	public boolean isVerified() {
		return isVerified;
	}

	public List<Tag> getTagList() {
		return tagList;
	}

	/**
	 * Returns the number of tags that are the same as the current user's.
	 */
	public int getSameTagsSize() {
		// A null list is treated as empty, giving 0 rather than a NullPointerException.
		if (tagList == null || tagList.isEmpty()) {
			return 0;
		}
		int size = 0;
		for (Tag tag : tagList) {
			if (tag.isTheSameWithMe()) {
				size++;
			}
		}
		return size;
	}

	public List<String> getSameContactList() {
		return sameContactList;
	}

	public int getSameContactsSize() {
		return sameContactList == null ? 0 : sameContactList.size();
	}

	public List<String> getStatusList() {
		return statusList;
	}

	public String getCity() {
		return city;
	}

	public String getCollage() {
		return collage;
	}

	public String getDesc() {
		return desc;
	}

	public String getDistance() {
		return distance;
	}

	public long getBirthday() {
		return birthday;
	}

	/*
	 * 获取年龄
	 */
	public String getAge() {
		return String.valueOf(getAgeByBirthday());
	}

	/**
	 * 根据生日判断年龄
	 */
	public int getAgeByBirthday() {
		// Today's fields are read first and the same Calendar is then reset to the birthday, so
		// these reads must stay in this order.
		Calendar cal = Calendar.getInstance();
		// 取出系统当前时间的年、月、日部分
		int yearNow = cal.get(Calendar.YEAR);
		int monthNow = cal.get(Calendar.MONTH) + 1;
		int dayNow = cal.get(Calendar.DAY_OF_MONTH);
		// 取出出生日期的年、月、日部分
		cal.setTimeInMillis(birthday);
		int yearBirth = cal.get(Calendar.YEAR);
		int monthBirth = cal.get(Calendar.MONTH) + 1;
		int dayBirth = cal.get(Calendar.DAY_OF_MONTH);
		// 当前年份与出生年份相减，初步计算年龄
		int age = yearNow - yearBirth;
		// 当前月份与出生日期的月份相比，如果月份小于出生月份，则年龄上减1，表示不满多少周岁
		if (monthNow <= monthBirth) {
			// 如果月份相等，在比较日期，如果当前日，小于出生日，也减1，表示不满多少周岁
			if (monthNow == monthBirth) {
				if (dayNow < dayBirth) {
					age--;
				}
			} else {
				age--;
			}
		}
		return age;
	}

	/*
	 * 获取星座
	 */
	public String getConstellation() {
		String constellationArray[] = { "摩羯座", "水瓶座", "双鱼座", "白羊座",
				"金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座",
				"魔羯座" };
		int constellationEdgeDay[] = { 19, 18, 20, 20, 20, 21, 22, 22,
				22, 22, 21, 21 };
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(birthday);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Each edge day is the last day of the month still in the previous sign, so a later day
		// moves one index up. Example: month 3 day 25 has edge 20, and 25 > 20 gives index 3;
		// month 12 day 25 gives index 12, the array's thirteenth entry.
		int index = day <= constellationEdgeDay[month - 1] ? month - 1 : month;
		if (index >= 0) {
			return constellationArray[index];
		}
		return null;
	}

	public boolean isLikeMe() {
		return likeMe;
	}
}

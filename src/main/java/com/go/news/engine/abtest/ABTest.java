/*
 * Assigns this install to an A/B test group and keeps it under "user" in the "news_sdk_abtest"
 * preferences. The constructor reads the class's TestInfo annotation. In "auto" debug mode with no
 * stored group, it finds the first time window that holds the current GMT+8 time and draws a
 * normal test user for it, falling back to an overdue user. In any other mode the debug value
 * becomes the group. Candidates are TestUser's annotated constants, read by reflection and
 * filtered by TestUserModel flags and time position; each is repeated odds times, which weights
 * the draw.
 */
package com.go.news.engine.abtest;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import unnamed.PreferencesWrapper;

/**
 * 测试挑选接口类
 */
@TestInfo(
        endTime = {"2016-06-30 23:59:00"}, startTime = {"2016-06-01 00:00:00"}
)
public class ABTest {

	/** 保存的key */
	private static final String SAVE_SP_KEY = "news_sdk_abtest";
	/** 8 小时 */
	public static final long ABTEST_INTERVAL = 8 * 60 * 60 * 1000;
	public static final String ABTEST_ACTION = "com.go.news.abtest";
	/** 自动分配模式 */
	public static final String AUTO_USER = "auto";

	/** 用户类型 */
	private static final int USER_NORMAL_TEST = 0;
	private static final int USER_OVERDUE = 1;
	private static final int USER_UPGRADE = 2;

	/** 是否重制 */
	private boolean mRebuild;
	/** 时间计划位置 */
	private int mTimePosition;

	private String mStartTime;
	private String mEndTime;
	/** 存储工具 */
	private PreferencesWrapper mSp;
	private static ABTest sInstance;



    private String mUser;

	public static ABTest getInstance() {
		if (sInstance == null) {
			sInstance = new ABTest();
		}
		return sInstance;
	}

	// The constructor is public, so extra instances share the same preferences but each keeps its
	// own mUser.
	public ABTest() {

		mSp = PreferencesWrapper.get2(SAVE_SP_KEY);
		init();
	}

	private void init() {

		if (!this.getClass().isAnnotationPresent(TestInfo.class)) {
			throw new RuntimeException("the test info not exist");
		}
		String user = null;
		TestInfo t = this.getClass().getAnnotation(TestInfo.class);
		mRebuild = t.rebuild();

		String[] startTime = t.startTime();
		String[] endTime = t.endTime();

		// startTime[i] pairs with endTime[i], so the two arrays must be non-empty and the same
		// length.
		if (startTime == null || endTime == null || startTime.length != endTime.length
				|| startTime.length <= 0) {
			throw new RuntimeException("can not test time ");
		}
		// 动态挑选用户，只是供非只手动指定用户时使用
		if (AUTO_USER.equals(DebugSwitchList.sABTest_USER_TYPE)) {
			user = mSp.getString("user", "");
			if (TextUtils.isEmpty(user)) {
				// Rebuild clears every key in this preferences file, but only when no group is
				// stored yet.
				if (mRebuild) {
					mSp.editor().clear().apply();
					mUser = null;
				}
				// mTimePosition is set only on a match; if no window matches it stays 0, so the
				// overdue draw uses position 0.
				for (int i = 0; i < endTime.length; i++) {
					mStartTime = startTime[i];
					mEndTime = endTime[i];
					if (isValid(mStartTime, mEndTime)) {
						mTimePosition = i;
						user = genUser(USER_NORMAL_TEST);
						break;
					}
				}
				// With the TestUser constants shown, the only overdue candidate at position 0 is
				// "t".
				if (TextUtils.isEmpty(user)) {
					user = genUser(USER_OVERDUE);
				}
				// apply writes in the background, while the later setters use commit, which writes
				// synchronously.
				mSp.editor().putString("user", user).apply();
			}

		} else {
			// 手动指定用户（用户类型）
			user = DebugSwitchList.sABTest_USER_TYPE;
			// In manual mode the debug value overwrites the stored group on every construction.
			mSp.editor().putString("user", user).apply();
		}
		mUser = user;
	}

	public void setUpgradeUser() {

		// An empty candidate list makes get(0) throw; genUser catches it and returns null, which
		// is then stored.
		mUser = genUser(USER_UPGRADE);
		mSp.editor().putString("user", mUser).commit();

	}

	// Cycles a → e → t → w → b → c → a; any other group, such as d or n, is kept as is. It reads
	// the group from the singleton, not from this instance.
	public void changeUserType() {
		mUser = ABTest.getInstance().getUser();

		if (ABTest.getInstance().getUser().equals("a")) {
			mUser = "e";
		} else if (ABTest.getInstance().getUser().equals("e")) {
			mUser = "t";
		} else if (ABTest.getInstance().getUser().equals("t")) {
			mUser = "w";
		} else if (ABTest.getInstance().getUser().equals("w")) {
			mUser = "b";
		} else if (ABTest.getInstance().getUser().equals("b")) {
			mUser = "c";
		} else if (ABTest.getInstance().getUser().equals("c")) {
			mUser = "a";
		}

		mSp.editor().putString("user", mUser).commit();
	}

	/**
	 * 设置指定用户类型
	 * 
	 * @param user
	 */
	public void setUserType(String user) {

		// Once the group is "w", this setter leaves it unchanged; the int overload below has no
		// such check.
		if (!TestUser.USER_W.equals(getUser())) {
			mUser = user;
			mSp.editor().putString("user", mUser).commit();
		}

	}

	public void setUserType(int num) {

		mUser = genUser(USER_NORMAL_TEST, num);

		mSp.editor().putString("user", mUser).commit();

	}

	/**
	 * 比较用户是否为测试用户
	 * 
	 * @param user
	 * @return
	 */
	public boolean isTestUser(String user) {
		// The debug switch makes every check return true, whatever the group.
		if (DebugSwitchList.sABTest_swicth) {
			return true;
		}
		// A null or empty argument never matches.
		if (!TextUtils.isEmpty(user)) {
			return user.equals(getUser());
		}
		return false;
	}

	/**
	 * 多个用户模式匹配
	 * 
	 * @param users
	 * @return
	 */
	public boolean isTestUserIn(String... users) {
		boolean hasIn = false;
		if (users != null) {
			for (String user : users) {
				if (isTestUser(user)) {
					hasIn = true;
					break;
				}
			}
		}
		return hasIn;
	}

	/**
	 * 用户类型
	 */
	public String getUser() {
		if (TextUtils.isEmpty(mUser)) {
			// The default argument is evaluated first, so a random draw happens even when a stored
			// value exists, and the drawn value is not saved.
			mUser = mSp.getString("user", genUser(USER_NORMAL_TEST));
		}
		return mUser;
	}

	private String genUser(int type) {
		List<Field> user_list;
		String selectedUser = null;
		try {
			user_list = getUserList(type);
			// Math.random() times the size, truncated, picks an index in range. For example, six
			// entries give 0..5; if "a" had odds 3, the list would hold 8 entries and "a" would
			// win 3 times in 8. get(null) reads the static field's value.
			selectedUser = user_list.get((int) (Math.random() * user_list.size())).get(null)
					.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return selectedUser;
	}

	private String genUser(int type, int position) {
		String user = null;
		try {
			// Entries are list slots, so odds repeats count toward position. A position larger
			// than the list can throw; the exception is caught and null is returned.
			List<Field> fs = getUserList(type);
			// 在前 position 个候选中随机挑选
			Field f = fs.get((int) (Math.random() * position));

			user = f.get(null).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	private List<Field> getUserList(int type) {
		boolean flag;
		Field[] fields = TestUser.class.getDeclaredFields();
		if (fields == null) {
			throw new RuntimeException("not find test user");
		}
		List<Field> user = new ArrayList<Field>();
		for (Field f : fields) {
			// Fields without TestUserModel are never candidates.
			if (f.isAnnotationPresent(TestUserModel.class)) {
				TestUserModel testUser = f.getAnnotation(TestUserModel.class);
				switch (type) {
				case USER_OVERDUE:
					flag = !testUser.isTestUser() && testUser.isOverdueUser()
							&& testUser.timePostion() == mTimePosition;
					break;
				case USER_NORMAL_TEST:
					flag = testUser.isTestUser() && testUser.timePostion() == mTimePosition;
					break;
				case USER_UPGRADE:
					flag = !testUser.isTestUser() && testUser.isUpGradeUser()
							&& testUser.timePostion() == mTimePosition;
					break;
				default:
					flag = false;
					break;
				}

				if (flag) {
					// An odds value of 0 or less adds no copies, which removes that group from the
					// draw.
					for (int i = 0; i < testUser.odds(); i++) {
						user.add(f);
					}
				}
			}
		}
		return user;
	}

	private boolean isValid(String startTime, String endTime) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		try {
			Date begin = formatter.parse(startTime);
			Date end = formatter.parse(endTime);
			// Formatting and then re-parsing the current time drops milliseconds, so all three
			// dates compare at one-second resolution.
			Date now = formatter.parse(formatter.format(new Date()));
			// The bounds are strict: the exact start or end second counts as outside. A parse
			// failure also returns false.
			if (now.before(end) && now.after(begin)) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;

	}
}

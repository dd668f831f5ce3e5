/*
 * Lists the group codes ABTest draws from. ABTest finds these annotated String constants by
 * reflection, so a new group needs an annotated field here. All eight have time position 0 and
 * odds 1: six are normal test groups, "t" is the only overdue group and "w" the only upgrade
 * group.
 */
package com.go.news.engine.abtest;

public class TestUser {

	@TestUserModel(isTestUser = true, isOverdueUser = false, isUpGradeUser = false, odds = 1, timePostion = 0)
	public static final String USER_A = "a";
	@TestUserModel(isTestUser = true, isOverdueUser = false, isUpGradeUser = false, odds = 1, timePostion = 0)
	public static final String USER_B = "b";
	@TestUserModel(isTestUser = true, isOverdueUser = false, isUpGradeUser = false, odds = 1, timePostion = 0)
	public static final String USER_C = "c";
	@TestUserModel(isTestUser = true, isOverdueUser = false, isUpGradeUser = false, odds = 1, timePostion = 0)
	public static final String USER_D = "d";
	@TestUserModel(isTestUser = true, isOverdueUser = false, isUpGradeUser = false, odds = 1, timePostion = 0)
	public static final String USER_E = "e";
	@TestUserModel(isTestUser = true, isOverdueUser = false, isUpGradeUser = false, odds = 1, timePostion = 0)
	public static final String USER_N = "n";
	// 过期用户
	@TestUserModel(isTestUser = false, isOverdueUser = true, isUpGradeUser = false, odds = 1, timePostion = 0)
	public static final String USER_T = "t";
	// 升级用户
	@TestUserModel(isTestUser = false, isOverdueUser = false, isUpGradeUser = true, odds = 1, timePostion = 0)
	public static final String USER_W = "w";

}

/*
 * Field annotation read by ABTest's filter: odds sets how many draw-list copies a group gets, and
 * timePostion links it to a TestInfo window index.
 */
package com.go.news.engine.abtest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface TestUserModel {
	boolean isTestUser()default true;//是否为测试用户
	boolean isOverdueUser()default false;//是否过期用户
	boolean isUpGradeUser()default false; //是否升级用户
	int odds() default 1;
	int timePostion()default 0;// 测试位置按照时间的先后
}

/*
 * Runtime class annotation that gives ABTest its parallel start and end time windows and a rebuild
 * flag.
 */
package com.go.news.engine.abtest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface TestInfo {
	boolean rebuild() default false;

	String[]  startTime();

	String []  endTime();

}

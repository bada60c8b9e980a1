/*
 * Reports whether a string contains any of a set of keywords, using case-sensitive substring
 * search that stops at the first hit. filter and filterString take their terms from the caller,
 * and filterStringArr uses the shared strArr.
 */
package com.mibezo.c.lib;

/***
 * 
 * 过滤字符串中含有的敏感关键字的类，命中任一关键字即返回(短路形式)
 * 
 * ***/

public class StringFilterTool {
	/**
	 * Because contains is case-sensitive, terms made of letters are listed in both cases.
	 */
	public static String[] strArr = { "打飞机", "做爱", "约炮", "一夜情", "三角区", "过夜",
			"三角", "打手枪", "射出来", "特殊服务", "口交", "SM", "sm", "包夜", "上床", "打炮", "妓女",
			"屄", "情色", "阴户", "阴唇", "阴茎", "阴蒂", "乱伦", "手淫", "做鸡", "裸体", "口暴",
			"口爆", "双飞", "大活", "足交", "观音坐莲", "颜射", "3P", "3p", "跪舔", "撸管", "深喉",
			"乳交", "滴蜡", "老汉推车", "射精", "野战" };

	/*** 过滤特殊项目包含的关键字 ***/
	public static boolean filter(String str){
		return filterString(str, "特殊服务","特殊项目");
	}

	/*** 过滤一些关键字包含特殊项目的 ***/
	public static boolean filterString(String str, String... filterString) {
		// With no terms the loop never runs, so the result is false; a null str throws
		// NullPointerException at contains.
		boolean found = false;
		for (int i = 0; i < filterString.length; i++) {
			found = str.contains(filterString[i]);
			if (found)
				break;
		}
		return found;
	}

	/*** 过滤一些关键字的 ***/
	public static boolean filterStringArr(String str) {
		boolean found = false;
		for (int i = 0; i < strArr.length; i++) {
			found = str.contains(strArr[i]);
			if (found)
				break;
		}
		return found;

	}

}

/*
 * Extends UserDao with setStr, which only builds a local StringBuffer.
 */
package com.obrevio.hourskeeper.db;

public class xx extends UserDao{

	public void setStr(String str) {
		StringBuffer kk= new StringBuffer().append("大家好我们大家都很愿意学习java语言");
		kk.capacity();
	}
}

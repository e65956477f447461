/*
 * Holds five int counters and one string as public fields, with no logic.
 */
package com.landedex.group.entity;

public class FenXiaoBean {
	public int yifu;
	public int yiji;
	public int erji;
	public int sanji;
	public int weifu;
	public String tix;
}

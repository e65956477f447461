/*
 * Holds one message's title, id, begin_time, detail and jianjie as plain strings.
 */
package com.landedex.group.entity;

public class MessageDetailBean {
	public String title ;
	public String id ;
	public String begin_time ;
	public String detail ;
	public String jianjie;
}

/*
 * Holds a message and success flag, assorted string fields, and version details (versionName,
 * versionCode), with no logic.
 */
package com.landedex.group.entity;

public class RegisterBean {
	public String message ;
	public boolean success ;
	public String dn;
	public int yan;
	public String xiu;
	public String dian;
	public String did;
	public String jie;
	public String jg;
	public String jieguo;
	public String detail;
	public String downloadUrl ;
    public String description ;
	public String versionName;
	public int versionCode ;

}

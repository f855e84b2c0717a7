// Stand-in for the push SDK's message: what a pushed message carries.
package com.umeng.message.entity;

public class UMessage {
	public String custom;
	public String title;
	public String text;
	public int builder_id;
}

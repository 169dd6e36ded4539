/*
 * Carries one message: its id, sender and recipient ids and names, and its content, all as
 * strings. Nothing here parses or checks values; callers fill and read them through the accessors.
 */
package com.renledor.entity;

public class TDMessage {
	/**
	 * msg_id is not generated here; it stays null until setMsg_id is called.
	 */
	private String msg_id;

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public String getMsg_fromID() {
		return msg_fromID;
	}

	public void setMsg_fromID(String msg_fromID) {
		this.msg_fromID = msg_fromID;
	}

	public String getMsg_toID() {
		return msg_toID;
	}

	public void setMsg_toID(String msg_toID) {
		this.msg_toID = msg_toID;
	}

	public String getMsg_fromName() {
		return msg_fromName;
	}

	public void setMsg_fromName(String msg_fromName) {
		this.msg_fromName = msg_fromName;
	}

	public String getMsg_toName() {
		return msg_toName;
	}

	public void setMsg_toName(String msg_toName) {
		this.msg_toName = msg_toName;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}

	private String msg_fromID;
	private String msg_toID;
	private String msg_fromName;
	private String msg_toName;
	private String msg_content;
}

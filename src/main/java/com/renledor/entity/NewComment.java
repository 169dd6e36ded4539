/*
 * Serializable holder for one comment, so it can be put into an Intent or Bundle as a whole. Ids
 * stay strings, and mess_date is a long that starts at 0.
 */
package com.renledor.entity;

import java.io.Serializable;

/** One comment on a circle post: fromName wrote it, in reply to toName. */
public class NewComment implements Serializable {
	/**
	 * Fixed at 1: a serialised copy is accepted while this matches, so incompatible field changes
	 * without changing it break deserialisation.
	 */
	private static final long serialVersionUID = 1L;
	private String id = "";
	private String context = "";
	private String fromId = "";
	private String fromName = "";
	private String toId = "";
	private String toName = "";
	private String newcirl_id = "";
	private long mess_date;

	/**
	 * id has a setter but no getter, so it is only written here.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public String getNewcirl_id() {
		return newcirl_id;
	}

	public void setNewcirl_id(String newcirl_id) {
		this.newcirl_id = newcirl_id;
	}

	public long getMess_date() {
		return mess_date;
	}

	public void setMess_date(long mess_date) {
		this.mess_date = mess_date;
	}
}

/*
 * Holds one label record, made of label_id, uplabel_id and label_name, all as strings that are set
 * and read through plain accessors with no parsing or checks.
 */
package com.renledor.entity;

public class TDService {
	private String label_id;
	public String getLabel_id() {
		return label_id;
	}
	public void setLabel_id(String label_id) {
		this.label_id = label_id;
	}
	public String getUplabel_id() {
		return uplabel_id;
	}
	public void setUplabel_id(String uplabel_id) {
		this.uplabel_id = uplabel_id;
	}
	public String getLabel_name() {
		return label_name;
	}
	public void setLabel_name(String label_name) {
		this.label_name = label_name;
	}
	private String uplabel_id;
	private String label_name;
}

/*
 * Holds seven String fields plus a list of OwnerCicleReply entries. The list starts as an empty
 * ArrayList, so getList returns a non-null list until setList replaces it.
 */
package com.beltarex.wyb.model;

import java.util.ArrayList;
import java.util.List;

public class OwnerCicle {
	private String pid;
	private String uid;
	private String name;
	private String head_img;
	private String content;
	private String create_time;
	private String img_path;
	/**
	 * getList hands out this list itself, so adding a reply through it changes this object;
	 * setList swaps in the caller's list without copying it.
	 */
	private List<OwnerCicleReply> list = new ArrayList<OwnerCicleReply>();
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getHead_img() {
		return head_img;
	}
	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getImg_path() {
		return img_path;
	}
	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}
	public List<OwnerCicleReply> getList() {
		return list;
	}
	public void setList(List<OwnerCicleReply> list) {
		this.list = list;
	}
}

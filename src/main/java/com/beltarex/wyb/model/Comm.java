/*
 * Holds a name, pid and floorInfo as strings; SearchCommActivity filters these objects by
 * substring match on getName and skips entries whose name is null.
 */
package com.beltarex.wyb.model;

public class Comm {
	private String name;
	private String pid;
	private String floorInfo;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getFloorInfo() {
		return floorInfo;
	}
	public void setFloorInfo(String floorInfo) {
		this.floorInfo = floorInfo;
	}
}

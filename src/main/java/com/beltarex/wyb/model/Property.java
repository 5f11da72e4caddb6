/*
 * Holds a single introduction string behind a getter and setter.
 */
package com.beltarex.wyb.model;

public class Property {
	private String introduction;
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
}

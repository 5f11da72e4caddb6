/*
 * Holds a reply made of an integer code Ret, a description Retdesc and a Data string. This class
 * does not interpret any of them.
 */
package com.beltarex.wyb.model;

public class UpdateApp {
	private String Retdesc;
	private String Data;  
	/**
	 * An int, so it reads 0 until setRet is called.
	 */
	private int Ret;
	public String getRetdesc() {
		return Retdesc;
	}
	public void setRetdesc(String retdesc) {
		Retdesc = retdesc;
	}
	public String getData() {
		return Data;
	}
	public void setData(String data) {
		Data = data;
	}
	public int getRet() {
		return Ret;
	}
	public void setRet(int ret) {
		Ret = ret;
	}
	
	
}

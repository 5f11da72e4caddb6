/*
 * Pairs an image path with an integer index; both are set in the constructor and can be changed
 * later through setters.
 */
package com.beltarex.wyb.model;

public class ImageDetail {
	private String imgePath;
	private int index;
	public ImageDetail(String imgePath, int index ) {
		super();
		this.imgePath = imgePath;
		this.index = index;
	}
	
	public String getImgePath() {
		return imgePath;
	}

	public void setImgePath(String imgePath) {
		this.imgePath = imgePath;
	}
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	
}

/*
 * Holds two Integer values, text and imageId, fixed at construction and only read back.
 */
package no.syrolin.oilwidget;

public class ItemData {
	
	private Integer text;
	private Integer imageId;
	public ItemData(Integer text, Integer imageId){
		
		this.text = text;
		this.imageId = imageId;
	}
	
	// Getter Methods 

	public Integer getText() {
		return text;
	}

	public Integer getImageId() {
		return imageId;
	}

}

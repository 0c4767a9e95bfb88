package com.obnetia.framework.bean;

/**
 * What the game pays for: price in yuan, the order ID the partner server gives, the product and
 * the game's own extension data.
 */
public class DcPayParam {
	/**
	 * Yuan as a float; the order sends it as String.valueOf, so 6f goes as "6.0".
	 */
	private float price;
	/**
	 * Null until the partner server answers with an order; tests wait on it turning non-null.
	 */
	private String orderID;
	private String productName;
	/**
	 * Null or empty: the game-center pay shows productName instead.
	 */
	private String productDesc;
	private String extension;

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	@Override
	public String toString() {
		return "DcPayParam{price=" + price + ", orderID=" + orderID + ", productName=" + productName
				+ ", productDesc=" + productDesc + ", extension=" + extension + "}";
	}
}

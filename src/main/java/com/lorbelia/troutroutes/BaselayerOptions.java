/*
 * Three map base layers, each tied to a fixed numeric code.
 */
package com.lorbelia.troutroutes;

public enum BaselayerOptions {
	ROADS(0),
	TOPOGRAPHY(1),
	SATELLITE(2);

	private int type;

	BaselayerOptions(int type) {
		this.type = type;
	}

	public int getNumericType() {
		return type;
	}
}

package org.gardetro.web.ccddiagram;

/**
 * An unzoomed int and its value at the last zoom factor.
 */
public class ZoomInt {

	private int value;
	private int zoomedValue;

	public ZoomInt(int value) {
		this.value = value;
		this.zoomedValue = value;
	}

	public int getValue() {
		return value;
	}

	public int getZoomedValue() {
		return zoomedValue;
	}

	public void zoom(double zoom) {
		zoomedValue = (int) Math.round(value * zoom);
	}

	public void setValue(int value, double zoom) {
		this.value = value;
		zoom(zoom);
	}
}

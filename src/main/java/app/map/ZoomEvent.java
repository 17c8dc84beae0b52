/*
 * Holds the MapView a zoom event came from and the zoom level passed in; toString prints both
 * values.
 */
package app.map;

import org.osmdroid.views.MapView;

public class ZoomEvent {

	protected MapView source;
	protected double zoomLevel;

	public ZoomEvent(final MapView view, final double zoomLevel) {
		this.source = view;
		this.zoomLevel = zoomLevel;
	}

	@Override
	public String toString() {
		return "ZoomEvent [source=" + source + ", zoomLevel=" + zoomLevel + "]";
	}
}

/*
 * Callback contract for map scroll and zoom events; each callback returns a boolean.
 */
package app.map;

import org.osmdroid.events.ScrollEvent;

public interface MapEventListener {
	
	public boolean onScroll(final ScrollEvent event);
	public boolean onZoom(final ZoomEvent event);
}

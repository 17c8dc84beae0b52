package z0;

/**
 * A field that hosts a plugin (ControlViewData).
 */
public interface PluginListener {
}

package plugin;

import com.c2s.formlib.core.FormManager;

import z0.PluginListener;

/**
 * A plugin that a Plugin field runs, registered under its plugin name.
 */
public interface ControlViewData {

    void initialize(String defaultValue, PluginListener field);

    void execute(String fieldId, String value, FormManager formManager);
}

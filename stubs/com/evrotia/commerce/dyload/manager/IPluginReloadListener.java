// Stand-in for the maker's plug-in host reload listener.
package com.evrotia.commerce.dyload.manager;

public interface IPluginReloadListener {

    void beforeReloadPlugin(String pluginName);
}

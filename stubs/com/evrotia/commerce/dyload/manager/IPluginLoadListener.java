// Stand-in for the maker's plug-in host load listener.
package com.evrotia.commerce.dyload.manager;

public interface IPluginLoadListener {

    void onSdcardPluginFileError(String pluginName, int errorCode, String errorMsg);

    void onPluginLoadStart(String pluginName);

    void onPluginLoadSuccess(String pluginName);

    void onPluginLoadFailed(String pluginName, int errorCode, String errorMsg);

    void onAutoLoadPluginsStart();

    void onAutoLoadPluginsFinish();
}

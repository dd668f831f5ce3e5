/*
 * Reads the firewall on/off flag from ConfigStore under key_firewall_on and defaults to off when
 * it is unset.
 */
package com.jb.networkprotector.function.firewall.activity;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;

class FirewallStatusDataSourceImpl implements FirewallStatusChangeContract.StatusChangeResultDataSource {
    @Override
    public boolean isFirewallOn() {
        return  ConfigStore.getInstance(TheApplication.getInstance())
            .getBoolean("key_firewall_on", false);
    }
}

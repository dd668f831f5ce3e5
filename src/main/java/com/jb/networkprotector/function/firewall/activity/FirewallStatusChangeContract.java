/*
 * Declares the roles of the firewall status result page: a data source for the on/off state, a
 * presenter with start and close, and a view that takes string resource ids.
 */
package com.jb.networkprotector.function.firewall.activity;

class FirewallStatusChangeContract {

    interface StatusChangeResultDataSource {

        boolean isFirewallOn();
    }

    interface StatusChangeResultPresenter {
        void onStart();
        void onClose();
    }

    interface StatusChangeResultView {
        void setResultTitle(int stringId);

        void setDescription(int stringId);

        void setItem1Text(int stringId);

        void setItem2Text(int stringId);

        void finishPage();
    }
}

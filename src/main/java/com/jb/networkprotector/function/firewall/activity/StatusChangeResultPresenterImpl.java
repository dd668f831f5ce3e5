/*
 * Fills the status result page from the stored firewall flag. On start it picks the on or off set
 * of title, description and two item strings and passes their ids to the view; on close it
 * finishes the page.
 */
package com.jb.networkprotector.function.firewall.activity;

import com.jb.networkprotector.R;

class StatusChangeResultPresenterImpl implements FirewallStatusChangeContract.StatusChangeResultPresenter{

    private FirewallStatusChangeContract.StatusChangeResultView view;
    private FirewallStatusChangeContract.StatusChangeResultDataSource dataSource;

    StatusChangeResultPresenterImpl(FirewallStatusChangeContract.StatusChangeResultView view,
            FirewallStatusChangeContract.StatusChangeResultDataSource dataSource) {
        this.view = view;
        this.dataSource = dataSource;
    }

    /**
     * The flag is read at start, so the texts reflect whatever state was written before the page
     * started. With a null view or data source nothing is set.
     */
    @Override
    public void onStart() {
        if(view!=null && dataSource!=null) {
            if (dataSource.isFirewallOn()) {
                view.setResultTitle(R.string.firewall_status_change_result_on_title);
                view.setDescription(R.string.firewall_status_change_result_on_desc);
                view.setItem1Text(R.string.firewall_status_change_result_on_item1);
                view.setItem2Text(R.string.firewall_status_change_result_on_item2);
            } else {

                view.setResultTitle(R.string.firewall_status_change_result_off_title);
                view.setDescription(R.string.firewall_status_change_result_off_desc);
                view.setItem1Text(R.string.firewall_status_change_result_off_item1);
                view.setItem2Text(R.string.firewall_status_change_result_off_item2);

            }
        }
    }

    @Override
    public void onClose() {
        if(view!=null) {
            view.finishPage();
        }
    }
}

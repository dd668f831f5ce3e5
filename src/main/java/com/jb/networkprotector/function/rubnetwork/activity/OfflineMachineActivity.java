package com.jb.networkprotector.function.rubnetwork.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.jb.networkprotector.BaseActivity;

import java.util.ArrayList;

import unnamed.MachineBean;
import unnamed.NetworkAdapter;
import unnamed.ProtectContract;
import unnamed.ProtectListPresenter;

/**
 * Devices seen before on the current WiFi that are offline now; each can be marked known or
 * stranger.
 */
public class OfflineMachineActivity extends BaseActivity implements ProtectContract.ProtectView {
    private ListView listView;
    private ProtectContract.ProtectPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
        presenter = new ProtectListPresenter(this);
        // The list stays empty until the presenter answers through showList.
        presenter.loadRecords();
    }

    @Override
    public void showList(ArrayList<MachineBean> list) {
        NetworkAdapter adapter = new NetworkAdapter(list);
        // The presenter also handles each row's known or stranger action.
        adapter.setActionListener(presenter);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // The presenter is destroyed before super, while the activity is still whole.
        presenter.destroy();
        super.onDestroy();
    }
}

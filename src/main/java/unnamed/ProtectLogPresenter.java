/*
 * Loads protect logs from the model, fills in each entry's details, size and ignored flag, and
 * hands the list to the view. Ignore toggles on non-system apps go back to the model. After
 * release drops the view and releases the model, loadData and onAppIgnoreChanged do nothing.
 */
package unnamed;

import android.text.TextUtils;

import java.util.List;

public class ProtectLogPresenter implements ProtectLogContract.Presenter {

    private ProtectLogContract.View2 view;
    private ProtectLogContract.Model model;

    public ProtectLogPresenter(ProtectLogContract.View2 view, ProtectLogContract.Model model) {
        this.view = view;
        this.model = model;
    }


    @Override
    public void loadData() {
        if (model != null && view != null) {
            String packages = model.getIgnoredPackages();

            // A null log list still reaches showLogs as null.
            List<ProtectLogBean> list = model.getLogs();
            if (list != null) {
                for (final ProtectLogBean bean : list) {
                    model.loadAppDetails(bean);
                    // Sizes arrive through the callback and are written into the bean, possibly
                    // after showLogs has already run.
                    model.loadAppSize(bean.packageName, new AppSizeLoader.SizeCallback() {
                        @Override
                        public void onSizeLoaded(long size) {
                            bean.storageSize = size;
                        }
                    });
                    // Beans already ignored as system apps keep that state; others are matched by
                    // whole package name against the stored list.
                    if (!bean.ignored && !TextUtils.isEmpty(packages)) { // 非系统才标记
                        bean.ignored = (";" + packages + ";").contains(";" + bean.packageName + ";");
                    }
                }
            }
            view.showLogs(list);
        }
    }

    @Override
    public void onAppIgnoreChanged(AppNetworkBean appNetworkBean) {
        if (model != null) {
            // System apps are never written to the ignore list.
            if (!appNetworkBean.systemApp) {
                model.setAppIgnored(appNetworkBean.packageName, appNetworkBean.ignored);
            }
        }
    }

    @Override
    public void release() {
        view = null;
        if (model != null) {
            model.release();
            model = null;
        }
    }
}

package unnamed;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * 网络助推的页面逻辑契约描述
 *
 */
public interface BoostContract {
	/**
	 * 页面视图，显示内容详列，回调等
	 *
	 */
	public interface View2 {
		/** 默认状态 */
		void showIdle();

		/** 显示一个加载指示器 */
		void showLoading();

		/** 隐藏加载指示器 */
		void hideLoading();

		/** 显示空提示 */
		void showEmpty();

		/** 显示扫描指示器 */
		void showProgress(int stage, int current, int total);

		/** 隐藏扫描指示器 */
		void hideProgress();

        /** 显示加速完成提醒 */
		void showCleanDone();

		/** 刷新显示 */
		void refreshList();

		/**
		 * Traffic here is an int, while PhoneAppsManager keeps running traffic as a long.
		 */
		void showAppList(List<AppInfo2> appList, int runningTraffic, int manufactureHot);

        /** 显示错误提示 */
		void showError();

		/** 显示权限提示 */
		void showPermissionHint();

		/**
		 * Shows the cleaning state.
		 */
		void showCleaning();
	}

	/**
	 * 页面逻辑，管理数据拉取，维护状态等
	 *
	 */
	public interface Presenter {
		/** 关联扫描监听和应用管理器 */
		void attach(PhoneAppsManager.ScanListener scanResultListener, PhoneAppsManager appsManager);
		/** 取消引用 */
		void detach();

		/** 退出页面 */
		void onDestroy();

		/** 启动一次扫描 */
		void refresh();

        /** 获取加速百分比 */
        int getBoostPercent();

        /** 获取应用列表 */
        List<AppInfo2> getAppList();

		/** 展示查询结果 */
		void showResult();

		/** 是否展示系统应用 */
		void setShowSystemApps(boolean show);

        /** 设置自动清理 */
		void setAutoClean(boolean auto);

		/** 执行清理 */
		void clean();

        /** 是否自动清理 */
        boolean isAutoClean();
	}

	/**
	 * Package-private, so only code in this package can implement it.
	 */
	interface ScanResultCallback {
        /**
         * 用来告诉上层，我完成了一次扫描，你处理一下吧
         *
         * @param data         数据
         * @param manualOperation 是否由手动触发的
         */
        void onAppsScanned(@NonNull List<AppInfo2> data, boolean manualOperation);
	}
}

/*
 * Binds a RecyclerView list of wallpapers and treats position 0 as the built-in wallpaper. Each
 * other row is in one of three states set by its item flags: nothing downloaded (a placeholder,
 * with the preview fetch started), preview only (tap to fetch the full image), and full image
 * downloaded (tap to select). Download callbacks update the item flags and then ask for a full
 * rebind, and that rebind picks the row's next state. Selection is spread over selectedPosition,
 * each item's selected flag and the chosen path in ConfigStore. Selection changes are sent with
 * the SELECT_CHANGE payload so that only the check icon is redrawn.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jb.networkprotector.AppPaths;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.function.wallpaper.activity.WallpaperActivity;
import com.jb.networkprotector.manager.AppServices;
import com.jb.networkprotector.manager.ConfigStore;

import java.io.File;
import java.util.List;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder> {

	private WallpaperActivity activity;
	private List<WallpaperItem> items;
	/**
	 * Index of the row marked selected. It starts at the built-in row 0 and changes on a tap, and
	 * also whenever a bind finds a selected item.
	 */
	private int selectedPosition = 0;
	/**
	 * Set once the user accepts the mobile-data warning; after that, full downloads start without
	 * Wi-Fi for the rest of this adapter's life.
	 */
	private boolean mobileDownloadConfirmed;
	/**
	 * A new dialog is built for each warning and kept in this field so the cancel and back
	 * callbacks can dismiss it.
	 */
	private IntegralWallDialog downloadDialog;

	public WallpaperAdapter(List<WallpaperItem> items, WallpaperActivity activity) {
		this.activity = activity;
		this.items = items;
	}

	@NonNull
	@Override
	public WallpaperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper_list, null);
		return new WallpaperViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(@NonNull WallpaperViewHolder holder, int position) {
		WallpaperItem item = items.get(position);
		// Download starts turn clicks off on this holder view, and a rebind turns them back on.
		holder.itemView.setClickable(true);
		// Built-in rows need no download. They show their bundled image and can always be chosen.
		if (item.builtIn) {
			if (item.selected) {
				holder.selectedIcon.setVisibility(View.VISIBLE);
			} else {
				holder.selectedIcon.setVisibility(View.GONE);
			}
			holder.thumbnail.setVisibility(View.VISIBLE);
			holder.thumbnail.setImageResource(item.placeholderRes);
			holder.downloadLayout.setVisibility(View.GONE);
			holder.unselectedIcon.setVisibility(View.VISIBLE);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap does nothing while the built-in row is already selected. Otherwise the
					// old row is unflagged, both rows get a SELECT_CHANGE payload and the stored
					// path is cleared.
					if (selectedPosition != 0) {
						items.get(selectedPosition).selected = false;
						item.selected = true;
						notifyItemChanged(selectedPosition, WallpaperAdapter.SELECT_CHANGE);
						notifyItemChanged(0, WallpaperAdapter.SELECT_CHANGE);
						selectedPosition = 0;

						trackSelection(selectedPosition);
						ConfigStore.getInstance(TheApplication.getAppContext()).putString("key_chosen_wallpaper_path",
							"");
					}
				}
			});
		} else {
			// For downloaded rows the full image wins, then preview only, and otherwise the row
			// has neither.
			if (item.fullDownloaded || item.previewDownloaded) {
				if (!item.fullDownloaded) {
					//有预览图无大图
					showDownloadable(holder, item);
				} else {
					//都有
					showDownloaded(holder, item);
				}
			} else {
				//都无
				showPlaceholder(holder, item);
			}
		}
	}

	private static final String SELECT_CHANGE = "SelectChange";

	/**
	 * The row gets no click listener, and each bind of a row in this state starts a new preview
	 * download.
	 */
	private void showPlaceholder(@NonNull final WallpaperViewHolder holder, final WallpaperItem item) {
		holder.downloadLayout.setVisibility(View.GONE);
		holder.selectedIcon.setVisibility(View.GONE);
		holder.unselectedIcon.setVisibility(View.GONE);
		holder.itemView.setOnClickListener(null);
		holder.thumbnail.setImageResource(R.drawable.unload);

		downloadPreview(holder, item);
	}

	private void downloadPreview(final WallpaperViewHolder holder, final WallpaperItem item) {
		holder.itemView.setClickable(false);
		// A callback can arrive after the holder has been reused for another item. The item flag
		// is still updated, but the view is only touched while isBoundTo confirms the holder still
		// shows this item.
		FileDownloader.getInstance().downloadFile(item.previewUrl, "wallpaper", new FileDownloader.DownloadCallback() {
			@Override
			public void onDownloadSuccess() {
				item.previewDownloaded = true;
				if (!isBoundTo(holder, item)) {
					return;
				}
				holder.itemView.setClickable(true);
				Logger.log(TAG, "onDownloadSuccess");
				// The full rebind now takes the preview-only branch and shows the download
				// overlay.
				notifyItemChanged(holder.getAdapterPosition());
			}

			@Override
			public void onDownloadProgress(int progress) {
			}

			@Override
			public void onDownloadFailed() {
				Toast.makeText(activity, AppUtils2.getString(R.string.download_failed), Toast.LENGTH_SHORT).show();

				if (!isBoundTo(holder, item)) {
					return;
				}
				holder.itemView.setClickable(true);
				Logger.log(TAG, "onDownloadFailed");
				// showPlaceholder left no click listener, so this row does nothing when tapped
				// until a later bind retries the preview.
				holder.thumbnail.setImageResource(R.drawable.load_failed);

				holder.unselectedIcon.setVisibility(View.GONE);
				holder.selectedIcon.setVisibility(View.GONE);
				holder.downloadLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onBindViewHolder(@NonNull WallpaperViewHolder holder, int position, @NonNull List<Object> payloads) {
		// An empty payload list falls back to the full bind, and a list without SELECT_CHANGE
		// leaves the row untouched. A row counts as selected when its localPath equals the stored
		// chosen path. AppPaths.wallpaperDir is the default when nothing is stored. A match also
		// resets selectedPosition.
		if (payloads == null || payloads.isEmpty()) {
			onBindViewHolder(holder, position);
		} else {
			for (int i = 0; i < payloads.size(); i++) {
				if (SELECT_CHANGE.equals(payloads.get(i).toString())) {
					WallpaperItem item = items.get(position);
					String selectedPath = ConfigStore.getInstance(TheApplication.getAppContext())
						.getString("key_chosen_wallpaper_path", AppPaths.wallpaperDir);
					if (selectedPath.equals(item.localPath)) {
						selectedPosition = holder.getAdapterPosition();
						holder.selectedIcon.setVisibility(View.VISIBLE);
					} else {
						holder.selectedIcon.setVisibility(View.GONE);
					}
					return;
				}
			}
		}
	}

	private void showDownloadable(@NonNull final WallpaperViewHolder holder, final WallpaperItem item) {
		// The 105 by 180 dp target is turned into pixels for the image loader; downloaded rows use
		// the same size.
		int width = DensityUtils.dp2px(105.0F);
		int height = DensityUtils.dp2px(180.0F);
		final int[] size = new int[]{width, height};

		holder.selectedIcon.setVisibility(View.GONE);
		holder.unselectedIcon.setVisibility(View.GONE);
		holder.downloadLayout.setVisibility(View.VISIBLE);
		// The holder may have been reused from a row that was downloading, so the progress bar
		// starts again from zero.
		holder.progressBar.setProgress(0);
		ImageLoader.getInstance(TheApplication.getAppContext())
			.load(item.thumbnailUrl, item.previewUrl, new ImageTarget(holder.thumbnail, size));

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The download starts at once on Wi-Fi, or once the mobile warning has been
				// accepted. On mobile data the warning dialog asks first, and with no network only
				// a toast is shown.
				if (!isWifiConnected() && !mobileDownloadConfirmed) {
					if (isMobileNetwork()) {
						showDownloadWarning(holder, item);
					} else {
						Toast.makeText(activity, AppUtils2.getString(R.string.no_network_warning), Toast.LENGTH_SHORT).show();
					}
				} else {
					downloadFull(holder, item);
				}
			}
		});
	}

	private void downloadFull(final WallpaperViewHolder holder, final WallpaperItem item) {
		// Turning clicks off stops a second tap from starting another download; success or failure
		// turns them back on.
		holder.itemView.setClickable(false);
		FileDownloader.getInstance().downloadFile(item.fullUrl, "wallpaper", new FileDownloader.DownloadCallback() {
			@Override
			public void onDownloadSuccess() {
				item.fullDownloaded = true;
				if (!isBoundTo(holder, item)) {
					return;
				}
				holder.itemView.setClickable(true);
				Logger.log(TAG, "onDownloadSuccess");
				holder.progressBar.setProgress(100);
				// The rebind takes the downloaded branch, which hides the overlay and makes the
				// row selectable.
				notifyItemChanged(holder.getAdapterPosition());
			}

			@Override
			public void onDownloadProgress(int progress) {
				if (isBoundTo(holder, item)) {
					holder.progressBar.setProgress(progress);
				}
			}

			@Override
			public void onDownloadFailed() {
				Toast.makeText(activity, AppUtils2.getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
				if (!isBoundTo(holder, item)) {
					return;
				}

				// The overlay stays visible with its progress at zero, and the click listener from
				// showDownloadable is still set, so a tap retries.
				holder.progressBar.setProgress(0);
				holder.itemView.setClickable(true);
				Logger.log(TAG, "onDownloadFailed");

				holder.unselectedIcon.setVisibility(View.GONE);
				holder.selectedIcon.setVisibility(View.GONE);
			}
		});
	}

	private static final String TAG = "WallPaperAdapter";

	/**
	 * Whether the holder still shows the item; a recycled row shows another one.
	 */
	private boolean isBoundTo(WallpaperViewHolder holder, WallpaperItem item) {
		int position = holder.getAdapterPosition();
		// NO_POSITION covers holders that have been removed or are waiting for a layout. The check
		// compares by reference, so an equal but different item does not match.
		return position != RecyclerView.NO_POSITION && items.get(position) == item;
	}

	private void showDownloaded(@NonNull final WallpaperViewHolder holder, final WallpaperItem item) {
		int width = DensityUtils.dp2px(105.0F);
		int height = DensityUtils.dp2px(180.0F);
		final int[] size = new int[]{width, height};

		ImageLoader.getInstance(TheApplication.getAppContext()).load(item.localPath, item.localPath + "scale",
			new ImageTarget(holder.thumbnail, size));

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read when the row is clicked, not when it is bound, because rows
				// can move in between.
				WallpaperAdapter.this.applySelection(item, holder.getAdapterPosition());
			}
		});

		holder.unselectedIcon.setVisibility(View.VISIBLE);
		// A selected item found while binding becomes selectedPosition, which keeps the index in
		// step with the flags.
		if (item.selected) {
			selectedPosition = holder.getAdapterPosition();
			holder.selectedIcon.setVisibility(View.VISIBLE);
		} else {
			holder.selectedIcon.setVisibility(View.GONE);
		}
		holder.downloadLayout.setVisibility(View.GONE);
		holder.progressBar.setProgress(0);
	}

	private void applySelection(WallpaperItem item, int adapterPosition) {
		// Items with no local path cannot be selected.
		if (TextUtils.isEmpty(item.localPath)) {
			return;
		}

		// The file is checked on every tap because it may no longer exist. Example: with row 0
		// selected, a tap on row 3 unflags row 0, notifies rows 0 and 3, stores row 3's path, sets
		// selectedPosition to 3 and tracks position 3.
		if (new File(item.localPath).exists()) {
			items.get(selectedPosition).selected = false;
			item.selected = true;
			// The old row must be notified before selectedPosition moves on; if the order were
			// swapped, the old check icon would stay.
			notifyItemChanged(selectedPosition, WallpaperAdapter.SELECT_CHANGE);
			notifyItemChanged(adapterPosition, WallpaperAdapter.SELECT_CHANGE);

			ConfigStore.getInstance(TheApplication.getAppContext()).putString("key_chosen_wallpaper_path",
				item.localPath);

			selectedPosition = adapterPosition;

			trackSelection(selectedPosition);
		} else {
			// When the file is missing, the item goes back to needing a full download. If it was
			// the selected row, selection falls back to the built-in row 0 and the stored path is
			// cleared. The full notify rebinds the row into the preview-only or placeholder state.
			Toast.makeText(TheApplication.getAppContext(), R.string.re_download, Toast.LENGTH_SHORT).show();
			item.fullDownloaded = false;
			item.selected = false;
			if (adapterPosition == selectedPosition) {
				ConfigStore.getInstance(TheApplication.getAppContext()).putString("key_chosen_wallpaper_path", "");
				items.get(0).selected = true;
				selectedPosition = 0;

				trackSelection(selectedPosition);
				notifyItemChanged(0, WallpaperAdapter.SELECT_CHANGE);
			}
			notifyItemChanged(adapterPosition);
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	static class WallpaperViewHolder extends RecyclerView.ViewHolder {

		ImageView thumbnail;
		LinearLayout downloadLayout;
		ProgressBar progressBar;
		ImageView selectedIcon;
		ImageView unselectedIcon;

		WallpaperViewHolder(View itemView) {
			super(itemView);
			thumbnail = (ImageView) itemView.findViewById(R.id.iv_wallpaper_item);
			downloadLayout = (LinearLayout) itemView.findViewById(R.id.ll_download);
			unselectedIcon = (ImageView) itemView.findViewById(R.id.iv_wallpaper_unselected);
			selectedIcon = (ImageView) itemView.findViewById(R.id.iv_wallpaper_selected);
			progressBar = (ProgressBar) itemView.findViewById(R.id.pb_wallpaper_download);
		}
	}

	private void showDownloadWarning(final WallpaperViewHolder holder, final WallpaperItem item) {
		downloadDialog = new IntegralWallDialog(activity);
		downloadDialog.setTitle(
			AppUtils2.getString(R.string.dialog_wallpaper_download_warning_title));
		downloadDialog.setNegativeText(R.string.common_cancel);
		downloadDialog.setPositiveText(R.string.download);
		downloadDialog.setContent(AppUtils2.getString(R.string.dialog_wallpaper_download_warning));
		downloadDialog.setListener(new ConfirmCommonDialog.ConfirmCallback() {
			@Override
			public void onConfirm() {
				// Accepting sets the flag for the whole adapter, so later taps skip this warning.
				mobileDownloadConfirmed = true;
				downloadFull(holder, item);
			}

			@Override
			public void onCancel() {
				downloadDialog.dismiss();
			}

			@Override
			public void onBack() {
				downloadDialog.dismiss();
			}
		});
		// The dialog is only shown if it is not already showing and the activity reference is set.
		if (!downloadDialog.isShowing() && activity != null) {
			downloadDialog.show();
		}
	}

	private boolean isMobileNetwork() {
		ConnectivityManager connectivityManager = AppServices.getInstance().getSystemServices().getConnectivityManager();
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Mobile counts only when the active network exists, is connected and is of mobile type.
		return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private boolean isWifiConnected() {
		WifiManager wifiManager = AppServices.getInstance().getSystemServices().getWifiManager();
		ConnectivityManager connectivityManager = AppServices.getInstance().getSystemServices().getConnectivityManager();
		// Wi-Fi needs the radio to be on and the active network to be of Wi-Fi type. The result is
		// false if either system service is missing.
		if (wifiManager != null && connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			return wifiManager.isWifiEnabled() && networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
		}
		return false;
	}

	/**
	 * 用户每次点击选择按钮进行记录
	 */
	public void trackSelection(int selectedPosition) {
		Statistics101Bean bean = Statistics101Bean.create();

        // Positions 0 to 6 each have their own operation id. Any other position leaves operateId
        // as Statistics101Bean.create set it, and the bean is uploaded in every case.
        switch (selectedPosition) {
            case 0:
                bean.operateId = "c000_int_s1";
                break;
            case 1:
                bean.operateId = "c000_int_s2";
                break;
            case 2:
                bean.operateId = "c000_int_s3";
                break;
            case 3:
                bean.operateId = "c000_int_s4";
                break;
            case 4:
                bean.operateId = "c000_int_s5";
                break;
            case 5:
                bean.operateId = "c000_int_s6";
                break;
            case 6:
                bean.operateId = "c000_int_s7";
                break;
        }
        Logger.log("NotificationFragment", bean.operateId);
		StatsUploader.upload101(bean);
	}
}

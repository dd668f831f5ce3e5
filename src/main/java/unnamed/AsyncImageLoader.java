/*
 * Loads a bitmap for a URL on a newly started thread and reports the outcome through a callback,
 * which runs on that worker thread; invalid input fails at once on the calling thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.evrotia.commerce.ad.manager.AdImageManager;

public class AsyncImageLoader {
	
	/**
	 * Load image asynchronously.
	 * @param context
	 * @param imageUrl
	 * @param callback
	 */
	public static void loadImageAsync(final Context context, final String imageUrl, 
			final ImageLoadCallback callback) {
		// A null context or an empty URL fails before any thread is created, so the callback then
		// runs on the caller's thread.
		if (context == null || TextUtils.isEmpty(imageUrl)) {
			if (callback != null) {
				callback.onFailure(imageUrl, 
						"Async load image fail: context=" + context + ", imageUrl=" + imageUrl + ".");
			}
			return;
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				String md5Key = AdImageManager.getImageCacheKey(imageUrl);
				Bitmap bitmap = com.evrotia.commerce.utils.ImageLoadUtils.loadBitmap(context, imageUrl, md5Key);
				if (callback != null) {
					if (bitmap != null) {
						callback.onSuccess(imageUrl, bitmap);
					} else {
						// A null bitmap is reported with a network check so callers can tell an
						// offline failure from other load failures.
						if (com.evrotia.commerce.utils.NetworkUtils.isNetworkAvailable(context)) {
							callback.onFailure(imageUrl, 
									"Async load image fail: bitmap=" + bitmap + ".");
						} else {
							callback.onFailure(imageUrl, 
									"Async load image fail: network is unavailable.");
						}
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Both methods are invoked on the loader's worker thread, so implementations must post any UI
	 * work back to the main thread.
	 */
	public static interface ImageLoadCallback {
		
		public void onSuccess(String imageUrl, Bitmap bitmap);
		public void onFailure(String imageUrl, String errorMsg);
	}
}

/*
 * Wraps image loading in a fluent builder: with creates a request that holds a loader for the
 * context. load must come before placeholder, into or listener, because each of those uses the
 * builder that load stores.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.go.news.utils.AppLog;

public class ImageLoadHelper {

    public static ImageLoadRequest with(Context context) {
        ImageLoadRequest request = new ImageLoadRequest();
        request.loader = ImageLoaders.with(context);
        return request;
    }

    public static class ImageLoadRequest {

        RequestManager loader;
        ImageRequestBuilder request;

        public ImageLoadRequest load(String url) {
            AppLog.debug("ImageLoader",""+url);
            request = loader.load(url);
            return this;
        }

        public ImageLoadRequest placeholder(int res) {
            request = request.placeholder(res);
            return this;
        }

        public void into(ImageView imageView) {
            request.into(imageView);
        }

        /**
         * Casts the stored builder to DrawableRequestBuilder, so this works only when load
         * produced that type. The decoded bitmap goes to the target rather than to a view.
         */
        public void listener(ImageTarget listener) {
            ((DrawableRequestBuilder) request).asBitmap().into(listener);
        }
    }
}

/*
 * Builds a custom-layout notification from a NotificationData value. buildNotification picks a
 * RemoteViews layout by type, SDK level and target SDK, fills it through fillNormalViews or
 * fillMopubIabViews, then sets the icon, defaults, auto-cancel and the click and clear broadcasts
 * made by createClickIntent and createClearIntent. For a banner with a bitmap on API 16 and up the
 * same views also become the expanded content. NotificationData is a holder with chainable setters
 * whose getBigTitle falls back to the title.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.commerce.notification.R;

public class NotificationHelper2 {
	
	/**
	 * 根据指定的参数构建一个Notification
	 * @param context
	 * @param data
	 * @return
	 */
	public static Notification buildNotification(Context context, NotificationData data) {
		// Returns null instead of throwing, so callers must check the result before posting it.
		if (context == null || data == null) {
			return null;
		}
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		RemoteViews view = null;
		
		//填充内容
		switch (data.getType()) {
		// The banner layout needs API 16 and a banner bitmap; otherwise a banner-type value falls
		// back to the normal layout with no image, e.g. on API 15 it gets
		// notifisdk_notification_normal.
		case NotificationData.TYPE_BANNER: {
			if (Build.VERSION.SDK_INT >= 16 && data.getBanner() != null) {
				// The _v9 layout variant is chosen on API 19 and up when the app targets SDK 19 or
				// lower; every other case uses the standard layout.
				if (Build.VERSION.SDK_INT >= 19 && context.getApplicationInfo().targetSdkVersion <= 19) {
					view = new RemoteViews(context.getPackageName(), 
							R.layout.notifisdk_notification_banner_v9);
				} else {
					view = new RemoteViews(context.getPackageName(), 
							R.layout.notifisdk_notification_banner);
				}
				view.setImageViewBitmap(R.id.notification_banner_iv_banner, data.getBanner());
			} else {
				view = new RemoteViews(context.getPackageName(), R.layout.notifisdk_notification_normal);
			}
			fillNormalViews(data, view);
		} break;
		
		case NotificationData.TYPE_MOPUB_IAB: {
			view  = new RemoteViews(context.getPackageName(), 
					R.layout.notifisdk_notification_mopub_iab);
			fillMopubIabViews(context, data, view);
		} break;
		
		default: {
			// Covers TYPE_NORMAL and any unknown type value.
			if (Build.VERSION.SDK_INT >= 19 && context.getApplicationInfo().targetSdkVersion <= 19) {
				view = new RemoteViews(context.getPackageName(), R.layout.notifisdk_notification_normal_v9);
			} else {
				view = new RemoteViews(context.getPackageName(), R.layout.notifisdk_notification_normal);
			}
			fillNormalViews(data, view);
		} break;		
		}
		
		// DEFAULT_ALL turns on every default (sound, vibration, lights); auto cancel removes
		// the notification once it is tapped.
		builder.setSmallIcon(R.mipmap.notification_status_bar_icon)
				.setContent(view).setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true) 
				.setContentIntent(createClickIntent(context))
				.setDeleteIntent(createClearIntent(context));
		
		// No picture is set on this style; the expanded content is the banner RemoteViews assigned
		// to bigContentView after build().
		if (data.getType() == NotificationData.TYPE_BANNER && data.getBanner() != null) {
			NotificationCompat.BigPictureStyle bigPictureStyle = 
					new NotificationCompat.BigPictureStyle();
			builder.setStyle(bigPictureStyle);
		}
		
		// bigContentView and contentView are assigned after build() so they replace what the
		// builder produced.
		Notification notification = builder.build();
		
		switch (data.getType()) {
			case NotificationData.TYPE_BANNER: {
				// Repeats the layout condition above, so bigContentView only ever holds the banner
				// layout, never the normal fallback.
				if (Build.VERSION.SDK_INT >= 16 && data.getBanner() != null) {
					notification.bigContentView = view;
				}
			} break;
			
			default: break;
		}
		
		// Assigned for every type, so the chosen RemoteViews is always the collapsed content.
		notification.contentView = view;
		return notification;
	}
	
	/**
	 * 填充正文View
	 * @param data
	 * @param views
	 */
	private static void fillNormalViews(NotificationData data, RemoteViews views) {
		// Without an icon bitmap the default icon resource is shown.
		if (data.getIcon() != null) {
			views.setImageViewBitmap(R.id.notification_normal_iv_icon, data.getIcon());
		} else {
			views.setImageViewResource(R.id.notification_normal_iv_icon, R.mipmap.default_notification_icon);
		}
		
		views.setTextViewText(R.id.notification_normal_tv_title, data.getTitle());
		views.setTextViewText(R.id.notification_normal_tv_content, data.getContent());
		// Text type shows the button area only with non-empty action text, showing the text button
		// and hiding the image; image type shows only the image button; actionType 0 or any other
		// value hides the whole area.
		switch (data.getActionType()) {
		case NotificationData.ACTION_TYPE_TEXT: {
			if (!TextUtils.isEmpty(data.getActionText())) {
				views.setViewVisibility(R.id.notification_normal_rl_action_btn_container, View.VISIBLE);
				views.setTextViewText(R.id.notification_normal_tv_action_btn1, data.getActionText());
				views.setViewVisibility(R.id.notification_normal_tv_action_btn1, View.VISIBLE);
				views.setViewVisibility(R.id.notification_normal_iv_action_btn2, View.GONE);
			} else {
				views.setViewVisibility(R.id.notification_normal_rl_action_btn_container, View.GONE);
			}
		} break;
		
		case NotificationData.ACTION_TYPE_IMAGE: {
			views.setViewVisibility(R.id.notification_normal_rl_action_btn_container, View.VISIBLE);
			views.setViewVisibility(R.id.notification_normal_tv_action_btn1, View.GONE);
			views.setViewVisibility(R.id.notification_normal_iv_action_btn2, View.VISIBLE);
		} break;
		
		default: {
			views.setViewVisibility(R.id.notification_normal_rl_action_btn_container, View.GONE);
		} break;
		}
	}
	
	/**
	 * 填充正文显示
	 * @param context
	 * @param data
	 * @param views
	 */
	private static void fillMopubIabViews(Context context, NotificationData data, RemoteViews views) {
		// Inflates the same layout locally, only to read the real TextView's paint and margins for
		// measuring; this inflated copy is never shown.
		ViewGroup group = (ViewGroup) views.apply(context, null);
		
		if (Build.VERSION.SDK_INT >= 16) {
			TextView tvContent = (TextView) group.findViewById(R.id.notifisdk_notification_mopub_iab_tv_content);
			// The cast requires the content TextView to sit directly in a FrameLayout in this
			// layout.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tvContent.getLayoutParams();
			// Available width is the screen width minus the TextView's side margins, e.g. a 1080
			// px screen with 24 px margins gives 1032, so a title measuring 1100 px takes the
			// multi-line size.
			int contentMaxWidth = com.evrotia.commerce.utils.DisplayUtils.getScreenWidth(context)
					- params.leftMargin - params.rightMargin;
			// The same text that is set below, getBigTitle(), is measured here; null measures as empty.
			String bigTitle = data.getBigTitle();
			float measuredWidth = tvContent.getPaint().measureText(bigTitle == null ? "" : bigTitle);
			float textSize;
			if ((int) measuredWidth > contentMaxWidth) {
				textSize = context.getResources()
						.getDimension(R.dimen.notifisdk_notification_mopub_iab_multi_line_text_size);
			} else {
				textSize = context.getResources()
						.getDimension(R.dimen.notifisdk_notification_mopub_iab_single_line_text_size);
			}
			// COMPLEX_UNIT_PX is used because getDimension already returns pixels.
			views.setTextViewTextSize(R.id.notifisdk_notification_mopub_iab_tv_content, 
					TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		// The text is set on all API levels; below 16 the layout's own text size stays in effect.
		views.setTextViewText(R.id.notifisdk_notification_mopub_iab_tv_content, data.getBigTitle());
	}
	
	//====================Generic Methods====================
	
	/**
	 * 创建一个点击事件的PendingIntent
	 * @param context
	 * @return
	 */
	public static PendingIntent createClickIntent(Context context) {
		if (context == null) {
			return null;
		}
		
		// Setting the package keeps the broadcast inside this app; FLAG_UPDATE_CURRENT reuses any
		// matching PendingIntent and replaces its extras.
		Intent intent = new Intent();
		intent.setPackage(context.getPackageName());
		intent.setAction("com.commerce.notification.action.HANDLE_NOTIFICATION_CLICK");
		return PendingIntent.getBroadcast(context, 
				767, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * 创建一个Notification被清除的PendingIntent
	 * @param context
	 * @return
	 */
	public static PendingIntent createClearIntent(Context context) {
		if (context == null) {
			return null;
		}
		
		// Uses its own action, so the clear broadcast never matches the click PendingIntent.
		Intent intent = new Intent();
		intent.setPackage(context.getPackageName());
		intent.setAction("com.commerce.notification.action.HANDLE_NOTIFICATION_CLEAR");
		return PendingIntent.getBroadcast(context, 
				768, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	//===============================NotificationData===============================
	
	/**
	 * 一个Notification用到的所有数据
	 */
	public static class NotificationData {
		/**
		 * 标准样式
		 */
		public static final int TYPE_NORMAL = 1;
		/**
		 * 大图Banner样式
		 */
		public static final int TYPE_BANNER = 2;
		/**
		 * MopubIab样式
		 */
		public static final int TYPE_MOPUB_IAB = 3;

		/**
		 * 显示文本操作按钮
		 */
		public static final int ACTION_TYPE_TEXT = 1;
		/**
		 * 显示操作图片
		 */
		public static final int ACTION_TYPE_IMAGE = 2;
		
		/**
		 * Read only through getBigTitle, which substitutes the title when this is empty.
		 */
		private String bigTitle;
		
		//显示类型：TYPE_NORMAL、TYPE_BANNER、TYPE_MOPUB_IAB
		private int type = TYPE_NORMAL;
		//标签-图标还是文本：ACTION_TYPE_TEXT、ACTION_TYPE_IMAGE
		private int actionType = 0;
		
		private String imageUrl;
		private Bitmap icon;
		private String title;
		private String content;
		private String actionText;
		
		private String targetUrl;
		
		private Bitmap banner;

		public int getType() {
			return type;
		}

		public NotificationData setType(int type) {
			this.type = type;
			return this;
		}
		
		public int getActionType() {
			return actionType;
		}

		public NotificationData setActionType(int actionType) {
			this.actionType = actionType;
			return this;
		}
		
		public String getImageUrl() {
			return imageUrl;
		}

		public NotificationData setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		public Bitmap getIcon() {
			return icon;
		}

		public NotificationData setIcon(Bitmap icon) {
			this.icon = icon;
			return this;
		}

		public String getTitle() {
			return title;
		}

		public NotificationData setTitle(String title) {
			this.title = title;
			return this;
		}

		public String getContent() {
			return content;
		}

		public NotificationData setContent2(String content) {
			this.content = content;
			return this;
		}

		public String getActionText() {
			return actionText;
		}

		public NotificationData setActionText(String actionText) {
			this.actionText = actionText;
			return this;
		}

		public String getTargetUrl() {
			return targetUrl;
		}

		public NotificationData setTargetUrl(String targetUrl) {
			this.targetUrl = targetUrl;
			return this;
		}

		public Bitmap getBanner() {
			return banner;
		}

		public NotificationData setBanner(Bitmap banner) {
			this.banner = banner;
			return this;
		}

		/**
		 * A null or empty bigTitle falls back to title, so the IAB layout shows the title when no
		 * big title was given.
		 */
		public String getBigTitle() {
			return !TextUtils.isEmpty(bigTitle) ? bigTitle : title;
		}

		/**
		 * Unlike the other setters it returns void, so it cannot be chained.
		 */
		public void setBigTitle(String bigTitle) {
			this.bigTitle = bigTitle;
		}
	}
}

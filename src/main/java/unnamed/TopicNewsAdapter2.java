/*
 * Shows a list in which a null entry stands for a promotional row (view type 0) and every other
 * entry is a news card (view type 1). News cards load an image, show the follow state, title, HTML
 * description, source and time, and route the read button to the base adapter's clickListener.
 * Follow state comes from each item unless sourceFilter is set; then the single subscribedOverride
 * flag applies to every card. updateSubscription writes the new state, refreshes, shows a toast,
 * notifies subscribeListener and sends a statistic.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.go.news.R;
import com.go.news.entity.model.TopicNewsBean;
import com.go.news.utils.AppInstallHelper;
import com.go.news.utils.AppLog;
import com.go.news.utils.AppUtils;
import com.go.news.utils.DensityUtil;
import com.go.news.utils.TimeUtils;

import java.util.List;

public class TopicNewsAdapter2 extends BaseNewsAdapter<TopicNewsBean> {

    public static interface OnSubscribeChangeListener {
        void onSubscribeChanged(int sourceId, boolean subscrib);
    }

    /**
     * Indexed by getItemViewType: 0 is the promotional layout for null entries and 1 the news card
     * layout.
     */
    public static final int[] ITEM_LAYOUT_IDS = {R.layout.item_app_recommend, R.layout.item_topic_news};

    private String pageId;

    /**
     * A non-null value switches follow state to override mode and is also sent as value2 of the
     * promotional click event.
     */
    private String sourceFilter;
    private boolean subscribedOverride;
    private OnSubscribeChangeListener subscribeListener;

    public TopicNewsAdapter2(Context context, List<TopicNewsBean> items) {
        super(context, items);
    }

    @Override
    ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(ITEM_LAYOUT_IDS[viewType], parent, false);
        return new ItemViewHolder(view);

    }

    @Override
    void bindItemView(final ItemViewHolder holder, final TopicNewsBean item, final int position) {
        // For the promotional row only the image click is wired, and binding stops here.
        if (item == null) {
            holder.findView(R.id.iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Launch the companion app if it is installed, otherwise fall back
                    boolean isExist = AppUtils.isAppInstalled(context, "com.g3.news");
                    Intent intent = null;
                    if (isExist) {
                        intent = new Intent();
                        try {
                            // Starts the other app's activity by explicit component. A
                            // SecurityException from startActivity falls back to the install
                            // prompt, and that path casts context to Activity.
                            intent.setComponent(new ComponentName("com.g3.news", "com.g3.news.activity.StartActivity"));
                            AppLog.debug("com.g3.news ... Exist");
                            context.startActivity(intent);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                            AppInstallHelper.promptInstall((Activity) context);
                        }
                    } else {
                        AppInstallHelper.promptInstall((Activity) context);
                        AppLog.debug("com.g3.news ... NOtExist");
                    }
                    StatisticsHelper.getInstance().newEvent("c000_BH_click")
                            .setValue2(sourceFilter)
                            .send();
                }
            });
            return;
        }
        final ImageView iv = (ImageView) holder.findView(R.id.iv);
        // Tags the view with its item so the async image callback can detect that the view was
        // rebound to another item before the bitmap arrived.
        iv.setTag(R.id.iv, item);
        ImageLoadHelper.with(context).load(item.getImage()).listener(new SimpleImageTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, ImageAnimation animation) {
                // A reference comparison: a bitmap that arrives for an item no longer tagged on
                // this view is dropped.
                if (iv.getTag(R.id.iv) != item) {
                    return;
                }
                iv.setImageBitmap(resource);
                item.setImageLoaded(true);
            }
        });
        final TextView tvFollow = (TextView) holder.findView(R.id.tv_follow);
        // For example, with sourceFilter "x" and subscribedOverride true, every card shows
        // "Following" whatever the item's own flag says.
        boolean isSourceSubscribed = (sourceFilter == null) ? item.isSourceSubscribed() : subscribedOverride;
        if (isSourceSubscribed) {
            tvFollow.setCompoundDrawables(null, null, null, null);
            tvFollow.setText("Following");
            tvFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSubscription(item.getSourceId(), item.getSource(), false);
                }
            });
        } else {
            // setCompoundDrawables uses the drawable's existing bounds, so without setBounds below
            // the icon would have empty bounds and not be drawn.
            Drawable splitDrawable = context.getResources().getDrawable(R.drawable.ic_sdk_follow);
            // This method *MUST* be call
            splitDrawable.setBounds(0, 0, splitDrawable.getMinimumWidth(), splitDrawable.getMinimumHeight());
            tvFollow.setCompoundDrawables(splitDrawable, null, null, null);
            tvFollow.setText("Follow");
            tvFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSubscription(item.getSourceId(), item.getSource(), true);
                }
            });
        }
        tvFollow.setSelected(isSourceSubscribed);
        holder.setText2(R.id.tv_title, item.getTitle());
        final TextView tvDesc = (TextView) holder.findView(R.id.tv_desc);
        // Posting defers the work until after layout, so getHeight returns the measured height.
        // For example, a height of 100px with 16dp equal to 32px gives 3 lines. A height below one
        // line's height gives 0, which falls back to 5.
        tvDesc.post(new Runnable() {
            @Override
            public void run() {
                int lineCount = tvDesc.getHeight() / DensityUtil.dip2px(context, 16.0F);
                lineCount = (lineCount == 0) ? 5 : lineCount;
                tvDesc.setLines(lineCount);
            }
        });
        holder.setText2(R.id.tv_desc, Html.fromHtml(item.getDescription()));
        holder.setText2(R.id.tv_site, item.getSource());
        holder.setText2(R.id.tv_time, TimeUtils.format(item.getPublishTime()));
        holder.findView(R.id.tv_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, so the position reflects any moves
                // made since binding. clickListener comes from the base adapter.
                clickListener.onItemClick(holder.getAdapterPosition(), item, items);
                StatisticsHelper.getInstance().newEvent("c000_list_read").setValue1(item.getNewsId()).send();
            }
        });
    }

    /**
     * Sets the override flag only in filter mode, then marks every item from that source. Both are
     * updated so the next bind shows the new state in either mode.
     */
    private void updateSubscription(int sourceId, String source, boolean subscribe) {
        if (sourceFilter != null) {
            subscribedOverride = subscribe;
        }
        for (TopicNewsBean item : items) {
            if (item == null)
                continue;
            if (item.getSourceId() == sourceId) {
                item.setSourceSubscribed(subscribe);
            }
        }
        notifyDataSetChanged();
        String message = (subscribe) ? "Topic added. You can find this topic in 'MYLIST'" : "Topic removed";
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        if (subscribeListener != null) {
            subscribeListener.onSubscribeChanged(sourceId, subscribe);
        }
        String subscribeEvent = subscribe ? "c000_subscribe" : "c000_unsubscribe";
        StatisticsHelper.getInstance().newEvent(subscribeEvent)
                .setValue2(pageId)
                .setValue3(source)
                .send();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry selects the promotional layout.
        return (items.get(position) == null) ? 0 : 1;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setSourceFilter(String sourceFilter) {
        this.sourceFilter = sourceFilter;
    }

    public void setSubscribedOverride(boolean subscribedOverride) {
        this.subscribedOverride = subscribedOverride;
    }

    public void setSubscribeListener(OnSubscribeChangeListener subscribeListener) {
        this.subscribeListener = subscribeListener;
    }
}

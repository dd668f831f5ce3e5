/*
 * Lays out topics in a fixed pattern where each adapter position is either a single-topic row or a
 * row with two topics side by side. Parallel tables map each position to the index of its first
 * topic and to a description text size. getItemCount accepts only certain list sizes, mapping each
 * to a row count, and shows nothing for any other size. Binding loads images, sets text and the
 * following badge, routes clicks to the listener and records a cover statistic once per topic.
 * updateTopic and updateSubscribed change the shared items and refresh rows.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.go.news.R;
import com.go.news.entity.model.Topic;

import java.util.List;

public class TopicAdapter extends BaseNewsAdapter<Topic> {

    /**
     * Positions 0 and 7 get view type 1, the two-topic layout.
     */
    private static final int[] multiRowPositions = {0, 7};

    // Index of the first topic shown at each row position
    private static final int[] topicIndices = {
            0, 2, 3, 4,
            5, 6,
            7, 8,
            10, 11,
            12, 13,
            14, 15,
    };

    /**
     * Indexed by adapter position like topicIndices. Both tables have 14 entries, matching the
     * largest row count getItemCount returns.
     */
    private static final int[] descTextSizes = {
            10, 14,
            10, 10, 10,
            12, 12,
            10, 14,
            10, 10, 10,
            12, 12,
    };

    /**
     * Indexed by view type: 0 is the single-topic layout and 1 the two-topic layout.
     */
    private static final int[] itemLayouts = {R.layout.item_topic, R.layout.item_topic_multi};

    public static interface OnTopicClickListener {
        void onTopicClick(Topic topic);
    }

    private String pageName;

    private OnTopicClickListener clickListener2;

    public TopicAdapter(Context context, List<Topic> items) {
        super(context, items);
    }

    @Override
    ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(itemLayouts[viewType], parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    protected void bindItemView(final ItemViewHolder holder, final Topic topic, final int position) {
        if (getItemViewType(position) == 0) {
            // When the list is shorter than the mapped index, the cell's image and text are
            // cleared instead of bound.
            if (topicIndices[position] < items.size()) {
                final Topic item = items.get(topicIndices[position]);
                ImageLoadHelper.with(context).load(item.getImageUrl())
                        .placeholder(R.drawable.pic_sdk_bg_default)
                        .into((ImageView) holder.findView(R.id.iv));
                ImageView iconivew = (ImageView) holder.findView(R.id.iv_logo);
                String imageUrl = item.getNewsImageUrl();
                // Whether a logo appears depends on getNewsImageUrl being non-null. The image
                // actually loaded is getLogo.
                if (imageUrl == null) {
                    iconivew.setImageBitmap(null);
                } else {
                    ImageLoadHelper.with(context)
                            .load(item.getLogo())
                            .into(iconivew);
                }
                holder.setText2(R.id.tv_desc, item.getDesc());
                holder.setTextSize2(R.id.tv_desc, descTextSizes[position]);
                holder.findView(R.id.tv_following).setVisibility(item.isSubscribed() ? View.VISIBLE : View.GONE);
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchClick(item);
                    }
                });
                reportTopicShown(item);
            } else {
                ((ImageView) holder.findView(R.id.iv)).setImageBitmap(null);
                holder.setText2(R.id.tv_desc, "");
            }
        } else {
            LinearLayout layout = (LinearLayout) holder.findView(R.id.layout_topic_multi);
            // Reads two consecutive topics starting at the mapped index. For example, position 7
            // binds topics 8 and 9 into the layout's first and second child.
            for (int i = 0; i < 2; i++) {
                final Topic item = items.get(topicIndices[position] + i);
                FrameLayout child = (FrameLayout) layout.getChildAt(i);
                ImageLoadHelper.with(context).load(item.getImageUrl())
                        .placeholder(R.drawable.pic_sdk_bg_default)
                        .into((ImageView) child.findViewById(R.id.iv));
                ImageView iconivew = (ImageView) child.findViewById(R.id.iv_logo);
                String imageUrl = item.getNewsImageUrl();
                if (imageUrl == null) {
                    iconivew.setImageBitmap(null);
                } else {
                    ImageLoadHelper.with(context)
                            .load(item.getLogo())
                            .into(iconivew);
                }
                TextView desc = (TextView) child.findViewById(R.id.tv_desc);
                desc.setText(item.getDesc());
                desc.setTextSize(descTextSizes[position]);
                child.findViewById(R.id.tv_following)
                        .setVisibility(item.isSubscribed() ? View.VISIBLE : View.GONE);
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchClick(item);
                    }
                });
                reportTopicShown(item);
            }
        }
    }

    /**
     * The isShowed flag lives on the Topic object, so rebinding the same topic sends no second
     * event. value4 is "1" for a subscribed topic and "2" otherwise.
     */
    private void reportTopicShown(Topic item) {
        if (!item.isShowed()) {
            item.setShowed(true);
            StatisticsHelper.getInstance().newEvent("f000_topic_cover")
                    .setValue2(pageName).setValue3(item.getName())
                    .setValue4(item.isSubscribed() ? "1" : "2")
                    .send();
        }
    }

    private void dispatchClick(Topic item) {
        if (clickListener2 != null)
            clickListener2.onTopicClick(item);
    }

    /**
     * A linear scan of multiRowPositions. Any position not listed there uses view type 0.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        for (int i = 0; i < multiRowPositions.length; i++) {
            if (multiRowPositions[i] == position) {
                viewType = 1;
                break;
            }
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        // Each size matches exactly the topics the tables cover. For example, 8 topics give 7
        // rows: row 0 holds topics 0 and 1, and rows 1 to 6 hold topics 2 to 7. Likewise 16 topics
        // give 14 rows, ending with topic 15 at position 13.
        switch (items.size()) {
            case 3:
                return 2;
            case 6:
                return 5;
            case 8:
                return 7;
            case 11:
                return 9;
            case 14:
                return 12;
            case 16:
                return 14;
            default:
                return 0;
        }
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setClickListener(OnTopicClickListener clickListener) {
        this.clickListener2 = clickListener;
    }

    /**
     * Only the first topic with a matching id is updated, and the news image URL is copied only
     * when isSwitchImage is true. The row to refresh is the one whose start index equals i, or
     * else the row before the first start index above i. For example, i=9 meets 10 at j=8, so row
     * 7 (topics 8 and 9) is refreshed.
     */
    public void updateTopic(Topic newItem) {
        for (int i = 0; i < items.size(); i++) {
            Topic oldItem = items.get(i);
            if (newItem.getId() == oldItem.getId()) {
                oldItem.setNewsId(newItem.getNewsId());
                oldItem.setNewsTitle(newItem.getNewsTitle());
                oldItem.setUpdateTime(newItem.getUpdateTime());
                oldItem.setCursor(newItem.getCursor());
                oldItem.setSubscribed(newItem.isSubscribed());
                if (oldItem.isSwitchImage()) {
                    oldItem.setNewsImageUrl(newItem.getNewsImageUrl());
                }
                for (int j = 0; j < topicIndices.length; j++) {
                    if (topicIndices[j] == i) {
                        notifyItemChanged(j);
                        break;
                    }
                    if (topicIndices[j] > i) {
                        notifyItemChanged(j - 1);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Updates every topic with that id, skips null entries, then refreshes all rows because one
     * topic may appear in any row.
     */
    public void updateSubscribed(int topicId, boolean subscribed) {
        for (Topic item : items) {
            if (item == null)
                continue;
            if (item.getId() == topicId) {
                item.setSubscribed(subscribed);
            }
        }
        notifyDataSetChanged();
    }
}

/*
 * Shared base for topic news lists: it binds image, title, source and formatted publish time for
 * each bean, and keeps the loading row shown after the items. Subclasses supply createItemHolder
 * with layouts that contain these view ids.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.go.news.R;
import com.go.news.entity.model.TopicNewsBean;
import com.go.news.utils.TimeUtils;

import java.util.List;

public abstract class TopicNewsAdapter extends BaseNewsAdapter<TopicNewsBean> {

    public TopicNewsAdapter(Context context, List<TopicNewsBean> items) {
        super(context,items);
        /* 列表页尾部显示加载更多布局*/
        showFooter();
    }

    @Override
    void bindItemView(ItemViewHolder holder, TopicNewsBean bean, int position) {
        // Every layout bound here must contain iv, tv_title, tv_site and tv_time; otherwise
        // findView returns null and the set calls throw.
        ImageView iv = (ImageView) holder.findView(R.id.iv);
        ImageLoadHelper.with(context).load(bean.getImage()).into(iv);
        holder.setText2(R.id.tv_title, bean.getTitle());
        holder.setText2(R.id.tv_site, bean.getSource());
        holder.setText2(R.id.tv_time, TimeUtils.formatTime(bean.getPublishTime()));
    }

    /**
     * 设置订阅状态
     */
    public void setSourceSubscribed(int sourceId, boolean isSubScribed) {
        // Updates every bean from that source and skips null entries, then redraws the whole list
        // because matches can be anywhere in it.
        for (TopicNewsBean cell : items) {
            if (cell != null && cell.getSourceId() == sourceId) {
                cell.setSourceSubscribed(isSubScribed);
            }
        }
        notifyDataSetChanged();
    }
}

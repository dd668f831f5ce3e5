/*
 * Adapter for the personal list page: every row is inflated from item_my_list and filled by
 * TopicNewsAdapter, and each bean reports one display statistics event.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.go.news.R;
import com.go.news.entity.model.TopicNewsBean;

import java.util.List;

/**
 * 我的列表页 列表adapter
 */
public class MyListAdapter extends TopicNewsAdapter {

    public MyListAdapter(Context context, List<TopicNewsBean> items) {
        super(context,items);
    }


    @Override
    void bindItemView(ItemViewHolder holder, TopicNewsBean bean, int p) {
        super.bindItemView(holder, bean, p);
        // The showed flag lives on the bean, so the event is sent once per bean even when its row
        // is rebound after scrolling.
        if(!bean.isShowed()) {
            //资讯/广告 相应模块展示统计上报
            StatisticsHelper.getInstance().newEvent("f000_news_mylist")
                    .setValue1(bean.getNewsId())
                    .send();
            bean.setShowed(true);
        }

    }

    @Override
    ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_list, parent, false));
    }

}

/*
 * Adapter for the recommended feed, which mixes news and ad beans. getItemViewType picks one of
 * three layouts from recommendedLayouts for createItemHolder: news rows cycle one big then three
 * small, and beans with ad module info get the ad layout. bindItemView fills news rows through
 * TopicNewsAdapter and sends a display event once per bean. Ad rows are built into ad_container by
 * AdViewFactory.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.go.news.R;
import com.go.news.engine.ad.AdViewFactory;
import com.go.news.entity.model.TopicNewsBean;

import java.util.List;

/**
 * 推荐 列表adapter
 */
public class RecommendedAdapter extends TopicNewsAdapter {

    /**
     * Indexed directly by view type: BIG (0), SMALL (1) and the ad type SMALL + 1 (2).
     */
    private static final int[] recommendedLayouts = {
            R.layout.item_recommended,
            R.layout.item_recommended_small,
            R.layout.item_list_ad
    };

    private static final int[] adInnerLayouts = {
            R.layout.item_list_ad_inner,
            R.layout.item_list_ad_small_inner
    };

    private static final int SMALL = 1;
    private static final int BIG = 0;

    public RecommendedAdapter(Context context, List<TopicNewsBean> items) {
        super(context,items);
    }

    @Override
    void bindItemView(BaseNewsAdapter.ItemViewHolder holder, TopicNewsBean bean, int position) {
        if (bean.getAdModuleInfoBean() == null) {
            super.bindItemView(holder, bean, position);

            if (!bean.isShowed()) {
                //资讯/广告 相应模块展示统计上报
                StatisticsHelper.getInstance().newEvent("f000_news_recom")
                        .setValue1(bean.getNewsId())
                        .send();

                bean.setShowed(true);
            }
        } else {
            ViewGroup adContainer = (ViewGroup) holder.findView(R.id.ad_container);
            // Removes any ad view left from an earlier bind of this recycled holder before a new
            // one is added.
            adContainer.removeAllViews();
            adContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The inner ad layout follows the same one-big-three-small rhythm: position 8 gives 8
            // % 4 == 0 and the big layout, while position 5 gives the small one.
            AdViewFactory.AdViewIds adViewIds = new AdViewFactory.AdViewIds.Builder(adInnerLayouts[position % 4 == 0 ? BIG : SMALL]).build();

            //显示广告
            AdViewFactory.getInstance().createAdView(bean.getAdModuleInfoBean(), adViewIds, adContainer, true, !bean.isShowed());

            // isShowed is read in the call above before it is set here, so only the first bind
            // passes true as the last argument.
            bean.setShowed(true);
        }
    }

    @Override
    ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(recommendedLayouts[viewType], parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the data (the loading row) and the empty-list case fall back to the base
        // types 102 and 101.
        if(position >= items.size()){
            return super.getItemViewType(position);
        } else {
            // 1大3小 循环
            if(items.get(position).getAdModuleInfoBean() == null){
                return position % 4 ==0? BIG: SMALL;
            } else {
                return SMALL + 1;
            }
        }
    }
}

/*
 * Shows a recommended news list with sponsored entries mixed in. When a page of news arrives,
 * saveNewsList splices pre-loaded SDK ads into configured slots and records each ad's SDK object
 * in adInfos. It then stores only the real news in the database, and only when the page came from
 * the network. Item clicks open the pager on a copy of the list with the ad entries stripped out.
 * AdClickEvent posts for ad id 4102 are matched back through adInfos to upload the click.
 */
package com.go.news.activity.news;

import android.content.Intent;
import android.os.Bundle;

import com.go.news.activity.detail.ListNewsPagerActivity;
import com.go.news.db.NewsDatabaseManager;
import com.go.news.engine.ad.AdInterstitialHelper;
import com.go.news.engine.ad.AdManager;
import com.go.news.entity.model.RssTopic;
import com.go.news.entity.model.TopicNewsBean;
import com.go.news.utils.ThreadUtils;
import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdInfoBean;
import com.evrotia.commerce.ad.sdk.bean.SdkAdSourceAdWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import unnamed.AdClickEvent;
import unnamed.BaseNewsAdapter;
import unnamed.PreferencesWrapper;
import unnamed.RecommendedAdapter;
import unnamed.StatisticsHelper;

public class AdNewsFragment extends BaseNewsListFragment {
    /**
     * Keys are the ad objects taken from the first view wrapper of each SDK ad; entries are added
     * in saveNewsList and looked up with the event's ad key in onAdClick.
     */
    private Map<Object, AdModuleInfoBean> adInfos = new HashMap<>();

    /**
     * Passes the topic as the RSS_TOPIC argument, the key BaseTopicFragment.onCreate reads back,
     * so it survives fragment re-creation.
     */
    public static AdNewsFragment newInstance(RssTopic topic) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("RSS_TOPIC", topic);
        AdNewsFragment fragment = new AdNewsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    int reportEnter() {
        return 1;
    }

    @Override
    BaseNewsAdapter createAdapter() {
        RecommendedAdapter adapter = new RecommendedAdapter(getContext(), new ArrayList<TopicNewsBean>());
        adapter.setOnItemClickListener(new BaseNewsAdapter.OnItemClickListener<TopicNewsBean>() {
            @Override
            public void onItemClick(final int position, TopicNewsBean newsBean, List<TopicNewsBean> newsBeanList) {
                // Ad beans are left out because the pager gets news only. offset counts the ads
                // before the clicked row, so position + offset is the same item's index in
                // validNewsList. Example: ads at rows 2 and 5 and a click on row 7 give offset -2,
                // so the pager opens at index 5.
                ArrayList<TopicNewsBean> validNewsList = new ArrayList<>();
                int offset = 0;
                for (int i = 0; i < newsBeanList.size(); i++) {
                    TopicNewsBean bean = newsBeanList.get(i);
                    if (bean.getAdModuleInfoBean() == null) {
                        validNewsList.add(bean);
                    } else if (i < position) {
                        offset--;
                    }
                }

                Intent intent = new Intent(getContext(), ListNewsPagerActivity.class);
                intent.putParcelableArrayListExtra("NEWS", validNewsList);
                intent.putExtra("POSITION", position + offset);
                intent.putExtra("CHANNEL_NAME", topic.getName());
                intent.putExtra("TOPIC_ID", topic.getId());
                // Started through the host activity with request code 111, so the result goes to
                // the activity's onActivityResult, not this fragment's.
                getActivity().startActivityForResult(intent, 111);

                StatisticsHelper.getInstance().newEvent("c000_news_recom")
                        .setValue1(newsBean.getNewsId()).send();
            }
        });
        return adapter;
    }

    @Override
    protected void saveNewsList(final List<TopicNewsBean> newsList, boolean isFromNetwork) {
        // Slots come from a preference string of 1-based positions separated by semicolons,
        // default 3;6; each entry must parse as an integer or parseInt throws.
        String positions = PreferencesWrapper.get2("sp_go_config_news").getString("sdk_listad_location", "3;6");
        String[] position = positions.split(";");
        for (String pos : position) {
            // Converted to a 0-based index. Slots are handled in listed order and each insertion
            // shifts later rows, so with the default 3;6 the ads land at indexes 2 and 5 of the
            // final list. The check allows location equal to size, which appends at the end.
            int location = Integer.parseInt(pos) - 1;
            if (newsList.size() >= location) {
                // Each slot has its own cache id, location * 100 + 4102; the default slots use
                // 4302 and 4602.
                AdModuleInfoBean adInfo = AdManager.getInstance().getPreLoadCacheAd(location * 100 + 4102);
                // 一次性, remove
                AdManager.getInstance().removeCachedAd(location * 100 + 4102);
                if (adInfo != null) {
                    SdkAdSourceAdInfoBean sdkAd = adInfo.getSdkAdSourceAdInfoBean();
                    if (sdkAd != null) {
                        // Only SDK-sourced ads are registered for click tracking, keyed by the ad
                        // object of the first entry in the ad view list. Other ad types are still
                        // inserted, but onAdClick finds nothing for them.
                        adInfos.put(((SdkAdSourceAdWrapper) sdkAd.getAdViewList().get(0)).getAdObject(), adInfo);
                    }
                    TopicNewsBean adNewsBean = new TopicNewsBean();
                    adNewsBean.setAdModuleInfoBean(adInfo);
                    newsList.add(location, adNewsBean);
                }
            }

            // Runs for every configured slot, even when the list was too short or no cached ad
            // existed; the id passed is location * 100, without the 4102 base.
            showListAd(location * 100);
        }

        // Only network results are saved; cached items came from the database already. Inserted ad
        // beans are in the list too but are skipped by the save.
        if (isFromNetwork) {
            // Each news bean is tagged with this topic's name before the insert, the same name
            // reportLeave queries the stored news by.
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    for (TopicNewsBean newsBean : newsList) {
                        if (newsBean.getAdModuleInfoBean() != null) {
                            continue;
                        }
                        newsBean.setRssTopic(topic.getName());
                        NewsDatabaseManager.getInstance().getTopicNewsDao().insertTopicNews(newsBean);
                    }
                }
            });
        }
    }

    @Override
    protected void reportLeave() {
        // Reads this topic's stored news on a background thread and, only when some exist, puts
        // them at the front of the adapter on the main thread, where views must be changed.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<TopicNewsBean> cachedNewsList = NewsDatabaseManager.getInstance().getTopicNewsDao().getTopicNewsByRssTopic(topic.getName());
                if (cachedNewsList.size() > 0) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.prependItems(cachedNewsList);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    public void showListAd(int id) {
        AdInterstitialHelper.showSmallListAd(id);
    }

    @Subscribe
    public void onAdClick(AdClickEvent event) {
        // Clicks for any other ad id are ignored, and a key missing from adInfos uploads nothing.
        if (event.getAdId() == 4102) {
            AdModuleInfoBean adModuleInfoBean = adInfos.get(event.getAdKey());
            if (adModuleInfoBean != null) {
                StatisticsHelper.uploadAdClick(adModuleInfoBean);
            }
        }
    }
}

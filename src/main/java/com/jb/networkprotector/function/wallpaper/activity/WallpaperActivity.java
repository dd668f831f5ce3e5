/*
 * Lists lock-screen wallpaper choices in a three-column grid and marks the chosen one. onCreate
 * initialises and registers with EventBus2, binds the views, then lets setupRecycler build the
 * item list through buildWallpaperList and hand it to WallpaperAdapter. The list is one built-in
 * drawable followed by one item per preset URL. Each preset is paired by index with a preview URL
 * and mapped to files in AppPaths.wallpaperDir, so its item records whether the full image and the
 * preview are already on disk. The selection comes from the key_chosen_wallpaper_path entry in
 * ConfigStore and falls back to the built-in item.
 */
package com.jb.networkprotector.function.wallpaper.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.AppPaths;
import com.jb.networkprotector.function.fullscreenlocker.view.WrapContentGirdLayoutManager;
import com.jb.networkprotector.manager.ConfigStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.EventBus2;
import unnamed.WallpaperAdapter;
import unnamed.WallpaperItem;

/**
 * 自定义壁纸的界面，更改壁纸
 */

public class WallpaperActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The host can be overridden through the wallpaper.download.url system property; every
     * wallpaper URL below is this host plus a fixed path.
     */
    private static final String HOST = System.getProperty("wallpaper.download.url", "http://downloads.example");
    //---所有的壁纸
    private List<String> presetUrls;    //---设置所有预装的壁纸地址
    /**
     * Kept in step with presetUrls: entry i is the preview of preset i, so both lists must keep
     * the same length and order.
     */
    private ArrayList<String> onlineUrls;   //---设置开启网络后的壁纸地址(缩小预览图)
    //View的内部元素
    private ImageButton backButton;
    private TextView titleView;
    private RecyclerView wallpaperContainer;
    //Recycler的adapter
    private WallpaperAdapter wallpaperAdapter;

    /**
     * 初始化方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        // 初始化并注册EventBus
        EventBus2.init(getApplicationContext());
        // Paired with the unregister call in onDestroy.
        EventBus2.getDefault().register((Object) this);
        //初始化View
        initViews();
        //初始化RecyclerView 和对应的适配器
        setupRecycler();
        //控件监听事件
        bindListeners();
    }

    /**
     * 实例化所有的View
     */
    public void initViews() {
        backButton = (ImageButton) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        wallpaperContainer = (RecyclerView) findViewById(R.id.rv_wallpaper_container);
    }

    /**
     * 使用WrapContentGirdLayoutManager，spanCount为3
     * 设置标题和显示内容
     * 壁纸适配器
     */
    public void setupRecycler() {
        titleView.setText(R.string.select_wallpaper);
        List<WallpaperItem> wallpaperItems = new ArrayList<>();
        // Built during onCreate; buildWallpaperList only checks whether files exist and may write
        // one ConfigStore value.
        wallpaperItems.addAll(buildWallpaperList());

        // With three columns, the built-in item plus six presets gives seven tiles: two full rows
        // and one tile on a third.
        wallpaperContainer.setLayoutManager(new WrapContentGirdLayoutManager(this, 3));
        wallpaperAdapter = new WallpaperAdapter(wallpaperItems, this);
        wallpaperContainer.setAdapter(wallpaperAdapter);
    }

    /**
     * 创建所有的壁纸封装体
     *
     * @return 所有壁纸
     */
    private List<WallpaperItem> buildWallpaperList() {
        //--设置第一张的内置插图
        WallpaperItem defaultItem = new WallpaperItem();
        defaultItem.builtIn = true;
        defaultItem.placeholderRes = R.drawable.locker_bg;
        // An empty local path marks the built-in drawable; no saved path is ever compared with it,
        // because empty saved paths are skipped below.
        defaultItem.localPath = "";
        defaultItem.selected = true;//此时默认选中插图

        //---设置所有预装的壁纸
        presetUrls = new ArrayList<>();
        presetUrls.add(HOST + "/b1c0-2017-05-19-15-29-14/soft/micro/config/wi14JFy2.jpg");
        presetUrls.add(HOST + "/b423-2017-05-19-15-29-21/soft/micro/config/8Pg6rxpc.jpg");
        presetUrls.add(HOST + "/7cef-2017-05-19-15-29-28/soft/micro/config/1HpLMscw.jpg");
        presetUrls.add(HOST + "/c8cc-2017-05-19-15-29-38/soft/micro/config/v0bpSREU.jpg");
        presetUrls.add(HOST + "/fa7a-2017-05-19-15-29-44/soft/micro/config/1839s1ET.jpg");
        presetUrls.add(HOST + "/b2b4-2017-05-19-15-29-51/soft/micro/config/Q4RzP7Ki.jpg");

        //---设置开启网络后的壁纸地址(缩小预览图)
        onlineUrls = new ArrayList<>();
        onlineUrls.add(HOST + "/710f-2017-05-19-15-27-15/soft/micro/config/nCuzZcl3.jpg");
        onlineUrls.add(HOST + "/d7d7-2017-05-19-15-27-30/soft/micro/config/Dxsuvxbo.jpg");
        onlineUrls.add(HOST + "/83f5-2017-05-19-15-27-45/soft/micro/config/cqkUySUT.jpg");
        onlineUrls.add(HOST + "/58ec-2017-05-19-15-27-52/soft/micro/config/zzQVmd4i.jpg");
        onlineUrls.add(HOST + "/0619-2017-05-19-15-28-00/soft/micro/config/m9EaRkRN.jpg");
        onlineUrls.add(HOST + "/bd14-2017-05-19-15-28-06/soft/micro/config/ZEX6RVfc.jpg");

        //读取的选中的壁纸地址，如果读取不到，则是插图，读取到就是其他的路径地址
        String wallpaperPath = ConfigStore.getInstance(getApplicationContext()).getString("key_chosen_wallpaper_path", "");
        List<WallpaperItem> tempList = new ArrayList<>();
        tempList.add(defaultItem);//默认添加第一个内置壁纸
        //添加预置的网络壁纸
        for (int i = 0; i < presetUrls.size(); i++) {
            WallpaperItem wallpaper = new WallpaperItem();
            //---从URL中取出文件名
            String fileName = presetUrls.get(i).substring(presetUrls.get(i).lastIndexOf("/") + 1);
            // Uses the same index i, so onlineUrls needs at least as many entries as presetUrls or
            // get throws IndexOutOfBoundsException.
            String fileNameSmall = onlineUrls.get(i).substring(onlineUrls.get(i).lastIndexOf("/") + 1);
            //---得到远程壁纸下载后的地址
            File file = new File(AppPaths.wallpaperDir, fileName);
            File fileSmall = new File(AppPaths.wallpaperDir, fileNameSmall);
            //---设置内置下载壁纸显示的数据

            wallpaper.fullDownloaded = file.exists();
            wallpaper.localPath = file.getAbsolutePath();
            wallpaper.fullUrl = presetUrls.get(i);
            wallpaper.title = fileName;
            //---设置开启网络后的壁纸缩小显示数据
            wallpaper.previewDownloaded = fileSmall.exists();
            // thumbnailUrl holds the local preview file path, while previewUrl holds the remote
            // preview address.
            wallpaper.thumbnailUrl = fileSmall.getAbsolutePath();
            wallpaper.previewUrl = onlineUrls.get(i);
            wallpaper.label = fileNameSmall;

            // A saved path matching this item selects it only if the file still exists; the
            // built-in item at index 0 is then deselected so one item stays selected. If the file
            // is gone, the saved path is reset to empty, so later builds fall back to the built-in
            // item.
            if (!TextUtils.isEmpty(wallpaperPath) && wallpaperPath.equals(wallpaper.localPath)) {
                if (file.exists()) {
                    wallpaper.selected = true;
                    tempList.get(0).selected = false;
                } else {
                    // 本地壁纸不存在，将SP置空
                    ConfigStore.getInstance(getApplicationContext()).putString("key_chosen_wallpaper_path", "");
                }
            }

            tempList.add(wallpaper);
        }
        return tempList;
    }


    /**
     * 页面的控件的监听事件
     */
    public void bindListeners() {
        backButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isAlive = false;
        // Balances the register call in onCreate.
        EventBus2.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // 防抖
        if (helper.isFastClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_title:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 监听返回
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    private boolean isAlive = true;


}

/*
 * Turns a flat list of WifiExpertItem entries into RecyclerView rows of two kinds: group headers
 * and network rows. getItemViewType picks the kind from isGroupHeader, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills it from the item at that position. Network rows
 * and their more buttons carry the bound item as a tag and send taps to the adapter's own onClick.
 * onClick forwards each tap to an OnWifiItemClickListener with the tagged item.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is the click listener for every network row and every more button it binds.
 */
public class WifiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View
.OnClickListener {
    /**
     * onCreateViewHolder tests viewType greater than 0, so VIEW_TYPE_NETWORK must stay positive
     * and VIEW_TYPE_GROUP must not.
     */
    private final static int VIEW_TYPE_GROUP = 0;//Item类型

    private final static int VIEW_TYPE_NETWORK = 1;

    /**
     * Item点击监听
     */
    private OnWifiItemClickListener itemListener;

    /**
     * Adapter中的数据
     */
    private List<WifiExpertItem> items = new ArrayList<>();

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * are not seen. A null list would throw in addAll.
     */
    public WifiListAdapter(List<WifiExpertItem> items) {
        this.items.addAll(items);
    }

    /**
     * 重置Adapter数据
     */
    public void setItems(List<WifiExpertItem> items) {
        // Replaces the contents in place, keeping the same list object that getItems returns.
        // Nothing here notifies the RecyclerView, so the shown rows change only after a notify
        // call.
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * 获取数据
     */
    public List<WifiExpertItem> getItems() {
        // Returns the live internal list, not a copy, so edits through it change what the adapter
        // binds.
        return this.items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the application context and attachToRoot false, so the parent supplies
        // layout params while RecyclerView adds the view itself.
        RecyclerView.ViewHolder holder = viewType > 0 ?
                new WifiItemHolder(LayoutInflater.from(TheApplication.getAppContext()).
                        inflate(R.layout.item_wifi_expert_wifi, parent, false))
                : new GroupHolder(LayoutInflater.from(TheApplication.getAppContext()).
                inflate(R.layout.item_wifi_expert_group, parent, false));
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Items marked as group headers are shown as group headers and all others as network rows.
        // onBindViewHolder decides how to bind by checking the holder's class, so the two must
        // agree.
        return items.get(position).isGroupHeader() ? VIEW_TYPE_GROUP : VIEW_TYPE_NETWORK;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof GroupHolder) {
            // A null title leaves whatever text a recycled header held before.
            String title = items.get(position).getHeaderTitle();
            if (title != null) {
                ((GroupHolder) holder).titleText.setText(title);
            }
            // Only a header at position 0 hides its separator; headers further down show it.
            if (position == 0) {
                ((GroupHolder) holder).separatorLine.setVisibility(View.GONE);
            } else {
                ((GroupHolder) holder).separatorLine.setVisibility(View.VISIBLE);
            }
        } else {
            WifiExpertItem item = items.get(position);//获取item实体
            int level = item.getSignalBars();
            int safetyLevel = item.getSafetyLevel();

            WifiItemHolder realItemHolder = (WifiItemHolder) holder;
            // The item is stored as the row's tag, so onClick can pass it to the listener without
            // looking up the position.
            realItemHolder.itemView.setTag(item);
            realItemHolder.itemView.setOnClickListener(this);

            int iconResId;
            int state = item.getState();
            //根据item的网络等级状态判断绑定的icon

            if (state == 3) {

                // State 3 uses the public icon set: levels 0 and 1 both show public_1, level 2
                // shows public_2 and level 3 shows public_3. A level outside 0 to 3 sets no icon,
                // so a recycled row keeps its previous one.
                switch (level) {
                    case 0:
                        iconResId = R.drawable.ic_wifi_expert_public_1;
                        realItemHolder.typeIcon.setImageResource(iconResId);
                        break;
                    case 1:
                        iconResId = R.drawable.ic_wifi_expert_public_1;
                        realItemHolder.typeIcon.setImageResource(iconResId);
                        break;
                    case 2:
                        iconResId = R.drawable.ic_wifi_expert_public_2;
                        realItemHolder.typeIcon.setImageResource(iconResId);
                        break;
                    case 3:
                        iconResId = R.drawable.ic_wifi_expert_public_3;
                        realItemHolder.typeIcon.setImageResource(iconResId);
                        break;
                }
            } else {
                // Other states pick the no-password set for state 1 and the password set
                // otherwise, with levels 0 and 1 sharing the _1 icon. For example, state 2 at
                // level 2 gives ic_wifi_expert_password_2.
                switch (level) {
                    case 0:
                        if (item.getState() == 1) {
                            iconResId = R.drawable.ic_wifi_expert_no_password_1;
                        } else {
                            iconResId = R.drawable.ic_wifi_expert_password_1;
                        }
                        realItemHolder.typeIcon.setImageResource(iconResId);
                        break;
                    case 1:
                        if (item.getState() == 1) {
                            iconResId = R.drawable.ic_wifi_expert_no_password_1;
                        } else {
                            iconResId = R.drawable.ic_wifi_expert_password_1;
                        }
                        realItemHolder.typeIcon.setImageResource(iconResId);
                        break;
                    case 2:
                        if (item.getState() == 1) {
                            iconResId = R.drawable.ic_wifi_expert_no_password_2;
                        } else {
                            iconResId = R.drawable.ic_wifi_expert_password_2;
                        }
                        realItemHolder.typeIcon.setImageResource(iconResId);
                        break;
                    case 3:
                        if (item.getState() == 1) {
                            iconResId = R.drawable.ic_wifi_expert_no_password_3;
                        } else {
                            iconResId = R.drawable.ic_wifi_expert_password_3;
                        }
                        realItemHolder.typeIcon.setImageResource(iconResId);
                        break;

                }
            }

            // The value from getSpeedText is what appears in stateText; null or empty hides that
            // text but keeps its space.
            String speedText = item.getSpeedText();

            // Safety level 4 shows the safe badge and 1–3 show the danger badge. Any other value,
            // 0 included, hides the badge but keeps its space.
            switch (safetyLevel) {
                case 4:
                    realItemHolder.safeIcon.setVisibility(View.VISIBLE);
                    realItemHolder.safeIcon.setImageResource(R.drawable
                            .ic_wifi_expert_wifi_item_safe);
                    break;
                case 1:
                case 2:
                case 3:
                    realItemHolder.safeIcon.setVisibility(View.VISIBLE);
                    realItemHolder.safeIcon.setImageResource(R.drawable
                            .ic_wifi_expert_wifi_item_danger);
                    break;
                default:
                    realItemHolder.safeIcon.setVisibility(View.INVISIBLE);
                    break;
            }

            if (TextUtils.isEmpty(speedText)) {
                realItemHolder.stateText.setVisibility(View.INVISIBLE);
            } else {
                realItemHolder.stateText.setVisibility(View.VISIBLE);
                realItemHolder.stateText.setText(speedText);
            }

            // These three blocks run in order. When an item is both connecting and connected, the
            // connected block runs last and wins, so the progress bar is hidden and the type icon
            // shown. Every case sets all four views, which keeps recycled rows consistent.
            if (item.isConnecting()) {
                realItemHolder.currentIcon.setVisibility(View.VISIBLE);
                realItemHolder.moreButton.setVisibility(View.INVISIBLE);
                realItemHolder.connectingProgress.setVisibility(View.VISIBLE);
                realItemHolder.typeIcon.setVisibility(View.INVISIBLE);
            }
            if (item.isConnected()) {

                realItemHolder.currentIcon.setVisibility(View.VISIBLE);
                realItemHolder.moreButton.setVisibility(View.INVISIBLE);
                realItemHolder.connectingProgress.setVisibility(View.INVISIBLE);
                realItemHolder.typeIcon.setVisibility(View.VISIBLE);
            }
            if (!item.isConnected() && !item.isConnecting()) {
                realItemHolder.currentIcon.setVisibility(View.INVISIBLE);
                realItemHolder.moreButton.setVisibility(View.VISIBLE);
                realItemHolder.connectingProgress.setVisibility(View.INVISIBLE);
                realItemHolder.typeIcon.setVisibility(View.VISIBLE);

            }
            // The more button also carries the item as its tag; onClick tells it apart from the
            // row by its view id.
            realItemHolder.moreButton.setTag(item);
            realItemHolder.moreButton.setOnClickListener(this);
            realItemHolder.ssidText.setText(item.getSsid());


        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View view) {
        // Only the more button has this id, so every other tap handled here is a row tap. The cast
        // relies on onBindViewHolder having set a WifiExpertItem tag on the view.
        if (view.getId() == R.id.iv_wifi_expert_wifi_item_more) {
            if (itemListener != null) {
                itemListener.onMoreClick(view, (WifiExpertItem) view.getTag());
            }
        } else {
            // With no listener set, taps are ignored.
            if (itemListener != null) {
                itemListener.onItemClick(view, (WifiExpertItem) view.getTag());
            }
        }
    }


    /**
     * Setting null turns off both callbacks. A new listener takes effect on the next tap without a
     * rebind, because rows call back into this adapter.
     */
    public void setItemListener(OnWifiItemClickListener listener) {
        this.itemListener = listener;
    }

    /**
     * Receives row taps through onItemClick and more-button taps through onMoreClick, each with
     * the tapped view and the item bound to it.
     */
    public interface OnWifiItemClickListener {
        void onItemClick(View view, WifiExpertItem item);

        void onMoreClick(View view, WifiExpertItem item);
    }

    private class WifiItemHolder extends RecyclerView.ViewHolder {

        /**
         * Item根布局
         */
        View rootView;

        /**
         * 网络类型/安全Icon
         */
        ImageView typeIcon, safeIcon;


        /**
         * item网络名称/状态
         */
        TextView ssidText, stateText;

        /**
         * 当前连接图标/更多按钮
         */
        ImageView currentIcon, moreButton;

        /**
         * 网络正在连接进度条
         */
        ProgressBar connectingProgress;

        /**
         * Looks up each view once per holder so binding avoids repeated findViewById calls; only
         * the two text views get anti-aliased text.
         */
        WifiItemHolder(View itemView) {
            super(itemView);
            // rootView is the same object as itemView.
            rootView = itemView;
            typeIcon = (ImageView) itemView.findViewById(R.id.iv_wifi_expert_wifi_item_type);
            safeIcon = (ImageView) itemView.findViewById(R.id.iv_wifi_expert_wifi_item_safe);
            ssidText = (TextView) itemView.findViewById(R.id.tv_wifi_expert_wifi_item_ssid);
            if (ssidText != null) {
                ssidText.getPaint().setAntiAlias(true);
            }
            stateText = (TextView) itemView.findViewById(R.id.tv_wifi_expert_wifi_item_state);
            if (stateText != null) {
                stateText.getPaint().setAntiAlias(true);
            }
            currentIcon = (ImageView) itemView.findViewById(R.id.iv_wifi_expert_wifi_item_current);
            connectingProgress = (ProgressBar) itemView.findViewById(R.id
                    .pb_wifi_expert_wifi_item_connecting);
            moreButton = (ImageView) itemView.findViewById(R.id.iv_wifi_expert_wifi_item_more);
        }
    }

    private class GroupHolder extends RecyclerView.ViewHolder {
        private View separatorLine;
        private TextView titleText;

        GroupHolder(View itemView) {
            super(itemView);
            // The separator and title views are found once here and reused each time the header is
            // rebound.
            separatorLine = itemView.findViewById(R.id.tv_wifi_expert_wifi_group_separate_line);
            titleText = (TextView) itemView.findViewById(R.id.tv_wifi_expert_wifi_group_title);
        }

    }

}

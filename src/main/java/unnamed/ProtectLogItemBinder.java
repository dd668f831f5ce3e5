/*
 * Fills one row of the blocked-app list from a ProtectLogBean: icon, ignored marker, name, block
 * count, and speed and usage lines built from HTML string resources.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.format.Formatter;
import android.view.View;

import com.jb.networkprotector.R;

/**
 * 已拦截列表每项数据绑定。
 */
public class ProtectLogItemBinder extends ItemBinder<ProtectLogBean> {

    public ProtectLogItemBinder(int layoutId) {
        super(layoutId);
    }

    @Override
    public void bind(ItemHolder holder, ProtectLogBean app, Context ctx) {
        // With no appIcon the image view is not updated.
        if (app.appIcon != null) {
            holder.setImage(R.id.item_protect_log_appimg, app.appIcon);
        }

        if (app.ignored) {
            holder.setVisibility(R.id.item_protect_log_state, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.item_protect_log_state, View.GONE);
        }

        String usage;
        // Zero usage shows a dedicated string instead of a formatted zero size.
        if (app.usageBytes == 0) {
            usage = ctx.getString(R.string.netprotect_protectlog_item_none_usage);
        } else {
            usage = Formatter.formatShortFileSize(ctx, app.usageBytes);
        }

        String blocks = String.valueOf(app.blockCount);
        // trafficBytes goes through SizeFormatter into the speed style, and that text into the
        // item speed resource. The result is parsed as HTML, so markup in the resource renders as
        // styling.
        String format = ctx.getString(R.string.notification_speed_style, SizeFormatter.format(app.trafficBytes));
        Spanned speed = Html.fromHtml(ctx.getString(R.string.netprotect_protectlog_item_speed, format));

        holder.setText(R.id.item_protect_log_appname, app.appName)
        .setText(R.id.item_protect_log_blocknum, blocks)
        .setText(R.id.item_protect_log_speed, speed)
        .setText(R.id.item_protect_log_usage, Html.fromHtml(ctx.getString(R.string.netprotect_protectlog_item_usage, usage)));
    }
}

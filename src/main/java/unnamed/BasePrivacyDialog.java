/*
 * Base dialog that builds its views during construction through initViews, treats the back key as
 * a confirmation by calling onConfirm after the normal back handling, and offers helpers that send
 * click and score events through StatsUploader. initViews runs inside the super constructor, so
 * subclass field initializers have not run yet and no listener can be set at that point.
 */
package unnamed;

import android.app.Activity;

public abstract class BasePrivacyDialog extends BaseDialog {
    protected final int typeOne = 1;
    protected final int typeTwo = 2;
    protected ActionListener listener;
    protected ClickDebouncer tracker = new ClickDebouncer();

    public BasePrivacyDialog(Activity activity) {
        super(activity);
        initViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The listener is set only through setListener, so a dialog with none just closes on back.
        if (listener != null) {
            listener.onConfirm();
        }
    }

    abstract void initViews();

    protected void reportEvent(String eventId, int tabCode) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = eventId;
        bean.tab = String.valueOf(tabCode);
        StatsUploader.upload101(bean);
    }

    protected void reportScore(int value) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "score_button_cli";
        bean.tab = String.valueOf(value);
        StatsUploader.upload101(bean);
    }

    public interface ActionListener {
        void onConfirm();
        void onCancel();
        void onDismiss();
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }
}

/*
 * Callbacks for events on a single list item; each receives the item's AdRequestInfo, and the
 * child-click callback also carries a PipelineStage and the clicked child's id.
 */
package unnamed;

public interface NewsItemCallback {
    void onItemClicked(AdRequestInfo data);

    void onItemChildClicked(AdRequestInfo data, PipelineStage pipelineStage, int childId);

    void onItemLongClicked(AdRequestInfo data);

    void onItemExposed(AdRequestInfo data);

    void onItemShown(AdRequestInfo data);

    void onAdShown(AdRequestInfo data);

    void onAdClicked(AdRequestInfo data);

    void onItemDismissed(AdRequestInfo data);

    void onItemRefreshed(AdRequestInfo data);
}

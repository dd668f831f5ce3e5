package unnamed;

/**
 * The traffic overview screen as FlowSummaryPresenter drives it.
 */
public interface ChartContract {

    /**
     * setRatio drives the colours and hint, while setScale moves only the water level, so a full
     * refresh needs both.
     */
    interface ChartListener {
        /** Used part of the monthly quota, 0..1, with the colours and hint that go with it. */
        void setRatio(float ratio);

        /** Value and unit of the big figure. */
        void setLabels(String[] strings);

        /** Monthly quota. */
        void setLabel(String string);

        /** Number of apps that used traffic. */
        void setCount(int count);

        /** Daily budget. */
        void setUnit(String string);

        /** Days left in the billing period. */
        void setLimit(int days);

        /** Used today. */
        void setTitle(String title);

        /** Used this billing period. */
        void setSubtitle(String text);

        /** Water level only. */
        void setScale(float scale);
    }
}

package unnamed;

import java.util.Comparator;

// orders lines by loss percent, then by average time
public class OrderComparator implements Comparator {

    /**
     * A loss or time of -1 sorts that line first. When both values are equal, the result is 0.
     */
    @Override
    public int compare(Object o, Object o1) {
        int flag = 0;
        VpnInfoBean.LineBean a = (VpnInfoBean.LineBean) o;
        VpnInfoBean.LineBean b = (VpnInfoBean.LineBean) o1;
        float la = a.getLossPercent();
        float lb = b.getLossPercent();
        float ta = a.getAvgTime();
        float tb = b.getAvgTime();
        if (la == -1) {
            flag = -1;
        }
        if (lb == -1) {
            flag = 1;
        }
        if (la > lb) {
            flag = 1;
        }
        if (la < lb) {
            flag = -1;
        }
        if (la == lb) {
            if (ta == -1) {
                flag = -1;
            }
            if (tb == -1) {
                flag = 1;
            }
            if (ta > tb) {
                flag = 1;
            }
            if (ta < tb) {
                flag = -1;
            }
            if (ta == tb) {
                flag = 0;
            }
        }
        return flag;
    }
}

/*
 * Describes one server group and its lines: an id, name, country, an icon string, and a list of
 * LineBean entries. Each line has an id, name, IP, loss percent and average time. OrderComparator
 * casts its arguments to LineBean and orders lines by loss percent, then by average time.
 */
package unnamed;

import java.util.List;

public class VpnInfoBean {
    private String id;
    private String name;
    private String country;
    private String icon;
    /**
     * setLineBeans stores the caller's list itself and getLineBeans returns that same list, so
     * sorting the returned list reorders this bean's lines.
     */
    private List<LineBean> lineBeans;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * icon has a setter but no getter, so it is read only through toString.
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }


    public List<LineBean> getLineBeans() {
        return lineBeans;
    }

    public void setLineBeans(List<LineBean> lineBeans) {
        this.lineBeans = lineBeans;
    }

    @Override
    public String toString() {
        return "VpnInfoBean{" +
                "mId='" + id + '\'' +
                ", mName='" + name + '\'' +
                ", mCountry='" + country + '\'' +
                ", mIcon='" + icon + '\'' +
                ", mLineBeans=" + lineBeans +
                '}';
    }

    /**
     * Static, so lines can be created without an enclosing VpnInfoBean.
     */
    public static class LineBean {

        private String id;

        private String name;

        private String ip;

        /**
         * OrderComparator compares this value first, and the lower value sorts earlier.
         */
        private float lossPercent;

        /**
         * OrderComparator compares this only when the loss percents are equal, and the lower time
         * sorts first.
         */
        private float avgTime;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public float getAvgTime() {
            return avgTime;
        }

        public void setAvgTime(float avgTime) {
            this.avgTime = avgTime;
        }

        public float getLossPercent() {
            return lossPercent;
        }

        public void setLossPercent(float lossPercent) {
            this.lossPercent = lossPercent;
        }

        @Override
        public String toString() {
            // Loss and time print as float values, and the string fields print quoted.
            return "LineBean{" +
                    "mLineId='" + id + '\'' +
                    ", mLineName='" + name + '\'' +
                    ", mLineIp='" + ip + '\'' +
                    ", mLineLossPercent=" + lossPercent +
                    ", mLineAvgTime=" + avgTime +
                    '}';
        }
    }

}

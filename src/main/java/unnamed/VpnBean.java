/*
 * Describes one server group: an id, name, country, a signal value, a DNS string, and a list of
 * servers. Each server carries an id, name, IP, port, URL, update time and extra text. name and
 * country can only be set, and signal has neither a setter nor a getter, so it is visible only
 * through toString. Within ServerBean, port can only be set.
 */
package unnamed;

import java.util.List;

public class VpnBean {
    private String id;
    private String name;
    private String country;
    private int signal;
    private String dns;
    /**
     * setServers stores the caller's list itself and getServers returns that same list, so changes
     * made through the returned list affect this bean.
     */
    private List<ServerBean> servers;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public List<ServerBean> getServers() {
        return servers;
    }

    public void setServers(List<ServerBean> servers) {
        this.servers = servers;
    }

    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    @Override
    public String toString() {
        // The servers list prints through each ServerBean's own toString; a null list prints as
        // null.
        return "VpnBean{" +
                "mId='" + id + '\'' +
                ", mName='" + name + '\'' +
                ", mCountry='" + country + '\'' +
                ", mSignal=" + signal +
                ", mDns='" + dns + '\'' +
                ", mServers=" + servers +
                '}';
    }

    /**
     * Static, so a server can be built on its own and then added to a VpnBean's list.
     */
    public static class ServerBean {
        private String id;

        private String name;

        private String ip;

        /**
         * Held as a string, so no range or number format is checked.
         */
        private String port;

        private String url;

        /**
         * A long with no stated unit; the code here only stores it, returns it and prints it.
         */
        private long updateTime;

        private String extra;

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

        public void setPort(String port) {
            this.port = port;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }


        @Override
        public String toString() {
            // extra is not included in this output.
            return "ServersBean{" +
                    "mId='" + id + '\'' +
                    ", mName='" + name + '\'' +
                    ", mIp='" + ip + '\'' +
                    ", mPort='" + port + '\'' +
                    ", mUrl='" + url + '\'' +
                    ", mUpdateTime=" + updateTime +
                    '}';
        }

    }

}

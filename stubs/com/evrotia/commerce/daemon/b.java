// Stand-in for the maker's process keep-alive SDK configuration: the watched (process, service, receiver) pair and the restart policy.
package com.evrotia.commerce.daemon;

public class b {

    /** One watched process: its name and the service and receiver that keep it alive. */
    public static class a {
        final String processName;
        final String serviceName;
        final String receiverName;

        public a(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.serviceName = serviceName;
            this.receiverName = receiverName;
        }
    }

    /** Restart policy: the check interval in seconds and the number of restarts allowed. */
    public static class c {
        final long intervalSeconds;
        final int maxRestarts;

        private c(long intervalSeconds, int maxRestarts) {
            this.intervalSeconds = intervalSeconds;
            this.maxRestarts = maxRestarts;
        }

        public static c a(long intervalSeconds, int maxRestarts) {
            return new c(intervalSeconds, maxRestarts);
        }
    }

    final a daemon;
    final a assistant;
    c policy;

    public b(a daemon, a assistant) {
        this.daemon = daemon;
        this.assistant = assistant;
    }

    public void a(c policy) {
        this.policy = policy;
    }
}

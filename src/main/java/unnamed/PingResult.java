package unnamed;

/**
 * Values parsed from the output of the ping command by PingParser.
 */
public class PingResult {
    private String ip;
    private int transmitted, received;
    private float lossRate, time, min, max, avg, mdev;

    public void setIp(String ip) { this.ip = ip; }
    public void setTransmitted(int transmitted) { this.transmitted = transmitted; }
    public void setReceived(int received) { this.received = received; }
    public void setLossRate(float lossRate) { this.lossRate = lossRate; }
    public void setTime(float time) { this.time = time; }
    public void setMin(float min) { this.min = min; }
    public void setMax(float max) { this.max = max; }
    public void setAvg(float avg) { this.avg = avg; }
    public void setMdev(float mdev) { this.mdev = mdev; }

    /**
     * Only received, loss rate and average have getters. Any value that was never set reads as 0.
     */
    public int getReceived() { return received; }
    public float getLossRate() { return lossRate; }
    public float getAvg() { return avg; }
}

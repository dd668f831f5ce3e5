package de.blinkt.openvpn;

/**
 * Build constants of the VPN module; CHANNEL is its channel, sent in statistics.
 */
public class b {
    public static final String CHANNEL = "200";
}

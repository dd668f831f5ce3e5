package de.blinkt.openvpn;

/**
 * Build constants of the VPN module; d is its channel, sent in statistics.
 */
public class b {
    public static final String d = "200";
}

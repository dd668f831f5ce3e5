package de.blinkt.openvpn;

/**
 * Payment types sent with a VPN data exchange.
 */
public class a {
    public static final String OFFERWALL = "offerwall";
}

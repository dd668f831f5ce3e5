/*
 * Makes de.blinkt.openvpn.FileProvider available under this package with no added behavior.
 */
package com.tortetix.vpnsdk;

public class FileProvider extends de.blinkt.openvpn.FileProvider {
}

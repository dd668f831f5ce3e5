// Stand-in for the maker's install-channel attribution SDK: where a channel came from.
package com.evrotia.commerce.buychannel;

public class d {

    /** The source of a channel; its ordinal is the channel id the SDK answers. */
    public enum a {
        organic, from_app, from_ga
    }
}

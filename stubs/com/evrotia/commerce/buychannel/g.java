// Stand-in for the maker's install-channel attribution SDK: told the buy channel once it is known.
package com.evrotia.commerce.buychannel;

public interface g {

    void a(String channel);
}

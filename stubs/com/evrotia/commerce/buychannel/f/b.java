// Stand-in for the maker's install-channel attribution SDK: asked to upload the basic info once the channel is known.
package com.evrotia.commerce.buychannel.f;

public interface b {

    void a();
}

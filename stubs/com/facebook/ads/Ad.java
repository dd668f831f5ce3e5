// Stand-in for Facebook Audience Network's Ad: the common type of its placeholder ads.
package com.facebook.ads;

public interface Ad {
}

// Stand-in for the Facebook Audience Network SDK, used only on this machine: it never loads an ad.
package com.facebook.ads;

public interface Ad {
}

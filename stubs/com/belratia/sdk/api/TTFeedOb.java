// Stand-in for the ad SDK API (com.belratia.sdk.api): plain stand-in that answers "no ad", only the members this project calls.
package com.belratia.sdk.api;

/** A feed ad item; the project only uses it as a type. */
public interface TTFeedOb {
}

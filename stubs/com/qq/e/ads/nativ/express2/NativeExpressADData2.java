// Stand-in for the GDT ad SDK (com.qq.e): plain stand-in that answers "no ad", only the members this project calls.
package com.qq.e.ads.nativ.express2;

/** One loaded template ad of the second API (never made here: loads answer no ad). */
public class NativeExpressADData2 {

    public void destroy() {
    }
}

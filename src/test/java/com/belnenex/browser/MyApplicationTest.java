package com.belnenex.browser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    /** Every 5th web page answers true; a reload of the same page and non-web urls don't count. */
    @Test
    public void webAd_countsPageLoadsForTheInterstitial() {
        MyApplication.WebAd webAd = MyApplication.getInstances(RuntimeEnvironment.getApplication()).getWebAd();
        StringBuilder answers = new StringBuilder();
        String[] urls = {"https://a.example/", "https://a.example/", "file:///android_asset/html/about_blank.html",
                "https://b.example/", "https://c.example/", "https://d.example/", "https://e.example/",
                "https://f.example/"};
        for (String url : urls) {
            answers.append(webAd.add(url) ? 'Y' : '.');
        }
        assertEquals("......Y.", answers.toString());
    }
}

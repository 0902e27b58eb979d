/*
 * Feeds UCFeedSource.parseJson a hand-built response and checks which entries survive, in what
 * order, and which fields each one reads. In the response, "items" lists ids in order and
 * "articles" maps each id to its article. The helper article builds one article with fixed fields,
 * so each case differs only in its style and in the fields spliced in.
 */
package com.belnenex.browser.bean.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.belnenex.browser.bean.MultiItemEntity;
import com.belnenex.browser.bean.UCArticlesWebInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The feed parser's rules, fed the JSON of the article list api. */
@RunWith(RobolectricTestRunner.class)
public class UCFeedSourceTest {

    /**
     * Builds one "id":{...} member of the "articles" object. The extra text goes right before the
     * closing brace, so it must begin with a comma or be empty; article("zero", 0, "") gives
     * style_type 0 and no added fields.
     */
    private static String article(String id, int style, String extra) {
        return "\"" + id + "\":{\"style_type\":" + style + ",\"url\":\"https://news.example/" + id + "\",\"id\":\"" + id
                + "\",\"title\":\"" + id + "\",\"item_type\":0,\"recoid\":\"r\",\"cmt_cnt\":2" + extra + "}";
    }

    @Test
    public void parse_dropsAdsAndStyleZero_mapsStyles_readsThumbs() {
        // There are five ids. "missing" has no article, "ad" carries a bottom-left mark, "zero"
        // has style 0 and "odd" has style 9; only "three" and "odd" should come back.
        String json = "{\"status\":0,\"data\":{\"items\":["
                + "{\"id\":\"three\",\"map\":\"a\"},{\"id\":\"ad\",\"map\":\"a\"},{\"id\":\"zero\",\"map\":\"a\"},"
                + "{\"id\":\"missing\",\"map\":\"a\"},{\"id\":\"odd\",\"map\":\"a\"}],\"articles\":{"
                + article("three", 5, ",\"source_name\":\"Src\",\"thumbnails\":["
                + "{\"url\":\"https://img.example/1\",\"type\":\"jpg\",\"width\":1,\"height\":1},"
                + "{\"url\":\"https://img.example/2\",\"type\":\"jpg\",\"width\":1,\"height\":1},"
                + "{\"url\":\"https://img.example/3\",\"type\":\"jpg\",\"width\":1,\"height\":1}]") + ","
                + article("ad", 2, ",\"bottomLeftMark\":{\"mark\":\"广告\"}") + ","
                + article("zero", 0, "") + ","
                + article("odd", 9, ",\"subhead\":\"Sub\"") + "}}}";

        List<MultiItemEntity> list = new UCFeedSource(RuntimeEnvironment.getApplication()).parseJson(json);

        // Ads, style 0 and ids without an article are left out; order follows "items".
        assertEquals(2, list.size());
        UCArticlesWebInfo first = (UCArticlesWebInfo) list.get(0);
        assertEquals("three", first.getTitle());
        // Style 5 is asserted to map to item type 115.
        assertEquals(115, first.getItemType());
        assertEquals(3, first.getThumbs().length);
        // Thumbnails keep their array order, so the third url sits at index 2.
        assertEquals("https://img.example/3", first.getThumbs()[2].getUrl());
        // "three" has no subhead field, and its subhead comes from source_name; "odd" sets subhead
        // directly.
        assertEquals("Src", first.getSubhead());
        assertFalse(first.isAd());
        // A style with no layout is kept with type 0.
        assertEquals(0, list.get(1).getItemType());
        assertEquals("Sub", ((UCArticlesWebInfo) list.get(1)).getSubhead());

        // A page that is not the api's shape gives no list at all.
        assertNull(new UCFeedSource(RuntimeEnvironment.getApplication()).parseJson("{\"status\":0}"));
    }
}

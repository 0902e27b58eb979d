package com.belriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDownloadHelper.class, instrumentedPackages = "com.gm.webview.util")
public class TranslationHelperTest {

    private final String[] result = new String[3];

    private void translate(String word) throws InterruptedException {
        TranslationHelper.translation(word, new TranslationHelper.TranslationCallback() {
            @Override
            public void translationResult(String w, String[] resultList) {
                result[0] = w;
                result[1] = String.join("|", resultList);
            }

            @Override
            public void translationError(int code, String msg) {
                result[2] = msg;
            }
        });
        for (int i = 0; i < 250 && result[1] == null && result[2] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void answerGivesTheTranslations() throws Exception {
        ShadowDownloadHelper.answer = "{\"type\":\"EN2ZH_CN\",\"errorCode\":0,\"translateResult\":"
                + "[[{\"src\":\"good morning\",\"tgt\":\"早上好\"},{\"src\":\"friend\",\"tgt\":\"朋友\"}]]}";
        translate("good morning");
        assertEquals("good morning", result[0]);
        assertEquals("早上好|朋友", result[1]);
        assertTrue(ShadowDownloadHelper.lastUrl.contains("i=good morning"));
    }

    @Test
    public void errorAnswerGivesItsMessage() throws Exception {
        ShadowDownloadHelper.answer = "error:too many requests";
        translate("hello");
        assertEquals("too many requests", result[2]);
    }
}

/*
 * Turns a progress value and its maximum into display text.
 */
package com.common.progressbar;

public interface ProgressTextCreator {

    String generateText(float progress, float max);
}

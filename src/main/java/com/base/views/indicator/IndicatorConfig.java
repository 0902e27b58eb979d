/*
 * Declares an empty configuration class with no fields or methods.
 */
package com.base.views.indicator;

public class IndicatorConfig {
}

/*
 * Reports that a translation started, its result text, or an error message.
 */
package com.quatetia.sdk.interf;

public interface TranslationCallback {
    void onTranslateStart();

    void onTranslateSuccess(String translateResult);

    void onTranslateFailed(String errorMessage);
}

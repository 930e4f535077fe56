package com.jalbedor.snmi_sugg.Interface;

import android.app.Activity;

/**
 * Told by SuggestionActivity how sending the feedback went.
 */
public interface SuggestionInterface {
    void doReqSuccessed(Activity activity);

    void doReqFailed(Activity activity);
}

/*
 * Callback for a back press that returns a boolean result to its caller.
 */
package com.alvetor.language.differentchoicelist.activity;

public interface OnClickBackListener {
   boolean onBackPressed();
}

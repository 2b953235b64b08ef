/*
 * Reports a toolkit step's result as a numeric code and a message.
 */
package com.belsalix.toolkits;

public interface ActionCallback {
    void onActionResult(int code, String msg);
}

/*
 * Single-method callback that hands results back as a Bundle.
 */
package com.dalvofen.controller.interfaces;

import android.os.Bundle;

public interface CallbackBundle {
    /**
     * 回调参数
     * @param bundle
     */
    void callback(Bundle bundle);
}

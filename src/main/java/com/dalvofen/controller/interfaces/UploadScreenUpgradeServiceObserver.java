package com.dalvofen.controller.interfaces;

import com.dalvofen.controller.service.UploadScreenUpgradeService;

/**
 * UpgradeService
 */
public interface UploadScreenUpgradeServiceObserver {

    /**
     * 注册服务
     * @param uploadScreenUpgradeService
     */
    void registered(UploadScreenUpgradeService uploadScreenUpgradeService);

    /**
     * 取消注册
     * @param uploadScreenUpgradeService
     */
    void unregistered(UploadScreenUpgradeService uploadScreenUpgradeService);


    /**
     * 信息通知
     * @param what
     * @param message
     */
    void observer(int what, String message);
}

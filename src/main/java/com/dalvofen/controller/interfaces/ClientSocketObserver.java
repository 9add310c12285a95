package com.dalvofen.controller.interfaces;

import com.dalvofen.controller.socketserver.ClientSocketService;

/**
 * Told when a ClientSocketService registers or unregisters, and given each received JSON payload.
 */
public interface ClientSocketObserver {
    /**
     * 注册服务
     * @param service
     */
    void registered(ClientSocketService service);

    /**
     * 取消注册服务
     * @param service
     */
    void unregistered(ClientSocketService service);

    /**
     * 获取数据回调
     * @param what
     * @param json
     */
    void observer(int what, String json);
}

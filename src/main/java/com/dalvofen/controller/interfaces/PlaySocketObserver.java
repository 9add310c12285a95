/*
 * Observer of a PlaySocketService that is told of registration and unregistration and is given
 * each message with its what code.
 */
package com.dalvofen.controller.interfaces;

import com.dalvofen.controller.socketserver.PlaySocketService;

/**
 * PlaySocket
 */
public interface PlaySocketObserver {

    void registered(PlaySocketService playSocketService);

    void unregistered(PlaySocketService playSocketService);

    void observer(int what, String message);
}

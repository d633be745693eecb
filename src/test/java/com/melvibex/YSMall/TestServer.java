package com.melvibex.YSMall;

import java.io.IOException;

import shopserver.ShopServer;

/**
 * Test support (not a test): starts the shop server stand-in in-process once, on a free loopback
 * port, and sets the system property "ysmall.server" to its url, so the app (read at its start)
 * sends every request there. Tests read SMS codes, mark payments paid and check state through
 * {@link #get()}.
 */
public final class TestServer {
    private static ShopServer server;

    private TestServer() {
    }

    /** The running server, started on first use. */
    public static synchronized ShopServer get() {
        if (server == null) {
            try {
                server = ShopServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException("shop server did not start", e);
            }
            System.setProperty("ysmall.server", server.url());
        }
        return server;
    }
}

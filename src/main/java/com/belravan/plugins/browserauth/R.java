package com.belravan.plugins.browserauth;

public final class R {
    private R() {
    }
}

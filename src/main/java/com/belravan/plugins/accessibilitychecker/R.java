package com.belravan.plugins.accessibilitychecker;

public final class R {
    private R() {
    }
}

package com.tencent.tmgp.cod.helpshift;

public final class R {

    private R() {
    }
}

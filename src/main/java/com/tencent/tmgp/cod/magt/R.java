package com.tencent.tmgp.cod.magt;

public final class R {

    private R() {
    }

}

package com.veltavio.secure.channel;

public final class R {
}

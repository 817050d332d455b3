package com.talnobex.teeclient;

public final class R
{
}

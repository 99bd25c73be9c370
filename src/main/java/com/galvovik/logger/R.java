package com.galvovik.logger;

public final class R
{
    private R() {
    }
}

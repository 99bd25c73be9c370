package com.galvovik.logstorage;

public final class R
{
    private R() {
    }
}

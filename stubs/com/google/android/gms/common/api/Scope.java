package com.google.android.gms.common.api;

/** Stand-in for an OAuth scope of Google Play services (a sign-in service, not rebuilt). */
public class Scope {
    public final String _uri;

    public Scope(final String uri){
        _uri = uri;
    }
}

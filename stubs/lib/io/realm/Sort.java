// Stand-in for Realm's Sort: the real library needs Android native code, which a JVM under Robolectric
// can't load.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}

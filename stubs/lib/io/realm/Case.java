// Stand-in for Realm's Case (string comparison mode in queries): the real library needs Android native
// code, which a JVM under Robolectric can't load.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}

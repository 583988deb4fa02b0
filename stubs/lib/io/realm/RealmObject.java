// Stand-in for Realm's RealmObject: the real library needs Android native code and Gradle bytecode
// weaving, which a JVM under Robolectric can't load. Base class of the app's models; the in-memory store
// (RealmStore) keeps the instances themselves, and this marks whether one is stored, removed or unmanaged.
package io.realm;

import java.util.Collections;

public abstract class RealmObject {

    static final int UNMANAGED = 0;
    static final int MANAGED = 1;
    static final int REMOVED = 2;

    // transient: not a model field (Gson and the store's reflection skip it)
    transient int realmState = UNMANAGED;
    transient RealmStore realmStore;

    /** Unmanaged objects are always valid; managed ones until they are deleted. */
    public final boolean isValid() {
        return realmState != REMOVED;
    }

    public final void deleteFromRealm() {
        if (realmState == UNMANAGED) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (realmState == REMOVED) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realmStore.checkWrite();
        realmStore.remove(Collections.singletonList(this));
    }
}

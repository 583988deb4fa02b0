// Stand-in for Realm's RealmList: the real library needs Android native code, which a JVM under Robolectric
// can't load. A plain list (as an unmanaged RealmList is); when its owner is stored, the store also takes
// the RealmObjects in it.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }
}

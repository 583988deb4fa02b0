// Stand-in for Realm's RealmResults: the real library needs Android native code, which a JVM under
// Robolectric can't load. The stored instances a query found, in order; like Realm's, it can't be changed
// as a list (add/remove/clear throw), only deleted from the Realm with deleteAllFromRealm.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmStore store;
    private final List<E> objects;

    RealmResults(RealmStore store, List<E> objects) {
        this.store = store;
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    public boolean deleteAllFromRealm() {
        store.checkWrite();
        if (objects.isEmpty()) {
            return false;
        }
        store.remove(objects);
        objects.clear();
        return true;
    }
}

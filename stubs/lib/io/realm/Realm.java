// Stand-in for Realm's Java API (io.realm): the real library needs Android native code (librealm-jni) and
// Gradle bytecode weaving, which a JVM under Robolectric can't load. In-memory store, one per Realm file
// path, holding the app's RealmObject instances themselves ("live": queries hand back the same instances,
// so changes made in a transaction persist). Transactions take a write lock and cancelTransaction rolls
// back. Instances are cached per thread and reference counted, as in Realm.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

public class Realm implements Closeable {

    static File filesDir;
    private static RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Realm> threadInstance = new ThreadLocal<>();

    private final RealmConfiguration configuration;
    final RealmStore store;
    private int references;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.forPath(configuration.path);
    }

    /**
     * Every call resets the default configuration, replacing one set through
     * setDefaultConfiguration; Realm sets it only on the first init of a process and ignores later
     * calls.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        filesDir = context.getFilesDir();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        Realm realm = threadInstance.get();
        if (realm == null || realm.configuration != configuration) {
            realm = new Realm(configuration);
            threadInstance.set(realm);
        }
        realm.references++;
        return realm;
    }

    /**
     * Checks only the reference count; Realm also throws IllegalStateException when an instance is
     * used from a thread other than the one that opened it, which this stub lets pass.
     */
    private void checkOpen() {
        if (references <= 0) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    @Override
    public void close() {
        if (references <= 0) {
            return;
        }
        references--;
        if (references == 0) {
            if (inTransaction) {
                // closing drops an open write transaction, as Realm does
                inTransaction = false;
                store.rollback();
            }
            if (threadInstance.get() == this) {
                threadInstance.remove();
            }
        }
    }

    public boolean isClosed() {
        return references <= 0;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.begin();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changes cannot be committed outside of a write transaction.");
        }
        inTransaction = false;
        store.commit();
    }

    public void cancelTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Can't cancel a non-existing write transaction.");
        }
        inTransaction = false;
        store.rollback();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (inTransaction) {
                cancelTransaction();
            }
            throw e;
        }
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkOpen();
        store.checkWrite();
        if (RealmStore.primaryKey(clazz) != null) {
            throw new IllegalArgumentException("'" + clazz.getSimpleName()
                    + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        }
        return store.manage(RealmStore.newInstance(clazz), false);
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        checkOpen();
        store.checkWrite();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return store.manage(object, false);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkOpen();
        store.checkWrite();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (RealmStore.primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: "
                    + object.getClass());
        }
        return store.manage(object, true);
    }

    public <E extends RealmObject> E copyFromRealm(E object) {
        checkOpen();
        return store.detachedCopy(object, new IdentityHashMap<>());
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        List<E> copies = new ArrayList<>();
        IdentityHashMap<Object, Object> copied = new IdentityHashMap<>();
        for (E object : objects) {
            copies.add(store.detachedCopy(object, copied));
        }
        return copies;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkOpen();
        store.checkWrite();
        store.deleteAll(clazz);
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}

// Part of the stand-in for Realm's Java API (see Realm.java): the real library needs Android native code,
// which a JVM under Robolectric can't load. This is the in-memory store of one Realm file: the stored
// RealmObject instances per class, read by field name through reflection, with a write lock and a
// snapshot taken at beginTransaction so that cancelTransaction can roll back.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {

    private static final Map<String, RealmStore> stores = new HashMap<>();
    private static final Map<Class<?>, List<Field>> fieldCache = new ConcurrentHashMap<>();

    private final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    // state at beginTransaction: the stored instances per class and each one's field values
    private Map<Class<?>, List<RealmObject>> savedTables;
    private IdentityHashMap<RealmObject, Object[]> savedValues;

    static synchronized RealmStore forPath(String path) {
        RealmStore store = stores.get(path);
        if (store == null) {
            store = new RealmStore();
            stores.put(path, store);
        }
        return store;
    }

    // ---- model reflection ----

    /** The persisted fields of a model class: its own and its superclasses' up to RealmObject. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = fieldCache.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isAnnotationPresent(Ignore.class)
                            || f.isSynthetic()) {
                        continue;
                    }
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
            fieldCache.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                + clazz.getSimpleName() + "'.");
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    static Object get(Field f, Object object) {
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object object, Object value) {
        try {
            f.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create an instance of " + clazz.getName()
                    + ": a RealmObject needs a no-argument constructor", e);
        }
    }

    // ---- reads ----

    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> all(Class<E> clazz) {
        if (writeLock.isHeldByCurrentThread()) {
            storeAllLinks();
        }
        List<RealmObject> table = tables.get(clazz);
        return table == null ? new ArrayList<>() : new ArrayList<>((List<E>) table);
    }

    // ---- writes ----

    void checkWrite() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    /**
     * Stores the object (copyToRealm), or with update, copies its fields onto the stored object that has the
     * same primary key (copyToRealmOrUpdate). RealmObjects it refers to, directly or in RealmLists, are
     * stored too. Returns the stored instance.
     */
    synchronized <E extends RealmObject> E manage(E object, boolean update) {
        if (object.realmState == RealmObject.MANAGED && object.realmStore == this) {
            storeLinks(object, object, update);
            return object;
        }
        if (object.realmState == RealmObject.REMOVED) {
            throw new IllegalArgumentException("Only valid objects can be copied into Realm: this one was deleted.");
        }
        Class<?> clazz = object.getClass();
        E target = object;
        Field pk = primaryKey(clazz);
        // With update and no @PrimaryKey field, the object is just stored as a new one here, while
        // Realm's copyToRealmOrUpdate throws IllegalArgumentException for a class without a
        // primary key.
        if (pk != null) {
            Object key = get(pk, object);
            for (RealmObject stored : table(clazz)) {
                if (Objects.equals(get(pk, stored), key)) {
                    if (!update) {
                        throw new IllegalArgumentException("Primary key value already exists: " + key + " ('"
                                + clazz.getSimpleName() + "')");
                    }
                    @SuppressWarnings("unchecked") E existing = (E) stored;
                    target = existing;
                    break;
                }
            }
        }
        for (Field f : fields(clazz)) {
            if (get(f, object) == null && f.isAnnotationPresent(Required.class)) {
                throw new IllegalArgumentException("Trying to set non-nullable field '" + f.getName() + "' to null.");
            }
        }
        // The caller's own instance becomes the managed one, so later changes to it show in the
        // store. Realm's copyToRealm instead returns a separate managed copy and leaves the given
        // object unmanaged.
        if (target == object) {
            table(clazz).add(object);
            object.realmState = RealmObject.MANAGED;
            object.realmStore = this;
        }
        storeLinks(object, target, update);
        return target;
    }

    /**
     * Stores the unmanaged RealmObjects the source refers to (fields and RealmLists) and gives the target the
     * source's field values with those links pointing at the stored instances.
     */
    private void storeLinks(RealmObject source, RealmObject target, boolean update) {
        for (Field f : fields(source.getClass())) {
            Object value = get(f, source);
            if (value instanceof RealmObject) {
                value = manage((RealmObject) value, update);
            } else if (value instanceof RealmList) {
                @SuppressWarnings("unchecked") RealmList<Object> list = (RealmList<Object>) value;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) instanceof RealmObject) {
                        list.set(i, manage((RealmObject) list.get(i), update));
                    }
                }
            }
            if (target != source || value != get(f, source)) {
                set(f, target, value);
            }
        }
    }

    /**
     * Realm's managed setters store an unmanaged object the moment it is linked to a stored one; here the links
     * set in a write transaction are taken in before the transaction's queries and at its commit.
     */
    private void storeAllLinks() {
        for (List<RealmObject> table : new ArrayList<>(tables.values())) {
            for (RealmObject object : new ArrayList<>(table)) {
                storeLinks(object, object, false);
            }
        }
    }

    synchronized void remove(Collection<? extends RealmObject> objects) {
        for (RealmObject object : objects) {
            object.realmState = RealmObject.REMOVED;
            List<RealmObject> table = tables.get(object.getClass());
            if (table != null) {
                table.removeIf(stored -> stored == object);
            }
        }
        dropLinksToRemoved();
    }

    synchronized void deleteAll(Class<?> clazz) {
        List<RealmObject> table = tables.remove(clazz);
        if (table != null) {
            for (RealmObject object : table) {
                object.realmState = RealmObject.REMOVED;
            }
            dropLinksToRemoved();
        }
    }

    /** As in Realm, a deleted object leaves the RealmLists it was in, and links to it become null. */
    private void dropLinksToRemoved() {
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject object : table) {
                for (Field f : fields(object.getClass())) {
                    Object value = get(f, object);
                    if (value instanceof RealmObject && ((RealmObject) value).realmState == RealmObject.REMOVED) {
                        set(f, object, null);
                    } else if (value instanceof RealmList) {
                        ((RealmList<?>) value).removeIf(item -> item instanceof RealmObject
                                && ((RealmObject) item).realmState == RealmObject.REMOVED);
                    }
                }
            }
        }
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    /** copyFromRealm: an unmanaged deep copy; RealmObjects met twice are copied once. */
    @SuppressWarnings("unchecked")
    <E extends RealmObject> E detachedCopy(E object, IdentityHashMap<Object, Object> copied) {
        if (object == null || object.realmState != RealmObject.MANAGED) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        Object done = copied.get(object);
        if (done != null) {
            return (E) done;
        }
        E copy = (E) newInstance(object.getClass());
        copied.put(object, copy);
        for (Field f : fields(object.getClass())) {
            Object value = get(f, object);
            if (value instanceof RealmObject) {
                value = detachedCopy((RealmObject) value, copied);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<?>) value) {
                    list.add(item instanceof RealmObject ? detachedCopy((RealmObject) item, copied) : item);
                }
                value = list;
            } else if (value instanceof Date) {
                value = new Date(((Date) value).getTime());
            }
            set(f, copy, value);
        }
        return copy;
    }

    // ---- transactions ----

    void begin() {
        // A second begin on the same thread takes the reentrant lock again and overwrites the
        // snapshot, while Realm throws IllegalStateException for a nested write transaction.
        writeLock.lock();
        synchronized (this) {
            savedTables = new HashMap<>();
            savedValues = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
                savedTables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                for (RealmObject object : entry.getValue()) {
                    List<Field> fields = fields(object.getClass());
                    // per field: its value and, for a RealmList, a copy of its contents
                    Object[] values = new Object[fields.size() * 2];
                    for (int i = 0; i < fields.size(); i++) {
                        Object value = get(fields.get(i), object);
                        values[2 * i] = value;
                        if (value instanceof RealmList) {
                            values[2 * i + 1] = new ArrayList<>((RealmList<?>) value);
                        }
                    }
                    savedValues.put(object, values);
                }
            }
        }
    }

    void commit() {
        synchronized (this) {
            storeAllLinks();
            savedTables = null;
            savedValues = null;
        }
        // Without a begin on this thread, ReentrantLock.unlock throws
        // IllegalMonitorStateException, where Realm throws IllegalStateException when no write
        // transaction is open.
        writeLock.unlock();
    }

    @SuppressWarnings("unchecked")
    void rollback() {
        synchronized (this) {
            // Without a begin, savedValues and savedTables are null, so this method throws
            // NullPointerException, not the IllegalStateException Realm gives when no write
            // transaction is open.
            for (List<RealmObject> table : tables.values()) {
                for (RealmObject object : table) {
                    if (!savedValues.containsKey(object)) {
                        // made in the cancelled transaction
                        object.realmState = RealmObject.REMOVED;
                    }
                }
            }
            tables.clear();
            tables.putAll(savedTables);
            for (Map.Entry<RealmObject, Object[]> entry : savedValues.entrySet()) {
                RealmObject object = entry.getKey();
                Object[] values = entry.getValue();
                List<Field> fields = fields(object.getClass());
                for (int i = 0; i < fields.size(); i++) {
                    set(fields.get(i), object, values[2 * i]);
                    if (values[2 * i + 1] != null) {
                        RealmList<Object> list = (RealmList<Object>) values[2 * i];
                        list.clear();
                        list.addAll((List<Object>) values[2 * i + 1]);
                    }
                }
                object.realmState = RealmObject.MANAGED;
            }
            savedTables = null;
            savedValues = null;
        }
        writeLock.unlock();
    }
}

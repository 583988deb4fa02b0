/*
 * Generic ORMLite storage for one entity class, reused by each per-entity subclass. The entity
 * class comes from the subclass's type argument, the Dao is fetched from DatabaseCreator and
 * cached, and each operation logs its own exceptions and returns -1 or null instead of throwing.
 * Saving first swaps annotated child lists for ORMLite collections so child Node items are tied to
 * their parent.
 */
package ru.priridex.cesarcar_home.data.dataprovider.dao;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import ru.priridex.cesarcar_home.data.dataprovider.dao.db.DatabaseCreator;
import ru.priridex.cesarcar_home.model.Identifiable;

@SuppressWarnings("all")
public class BaseDao<T extends Identifiable> implements ObjectDao<T> {

    /**
     * Resolved from the generic superclass, so it only works in a subclass that fixes T, e.g.
     * HistoryDaoImpl gives HistoryItem.class; a plain new BaseDao would fail the ParameterizedType
     * cast.
     */
    public final Class<T> entityClass;
    public Dao<T, Long> dao;
    public DatabaseCreator databaseCreator;

    public BaseDao(DatabaseCreator databaseCreator) {
        this.entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        this.databaseCreator = databaseCreator;
        // A failure here is only logged; dao may stay null, and getDao then retries the lookup on
        // the next call.
        try {
            dao = getDao();
            dao.executeRaw("PRAGMA read_uncommitted = True;");
        } catch (Exception e) {
            String message = "getObjectDao exception " + getErrorMessage(e);
            Log.e("BaseDao", message);
        }
    }



    @Override
    public List<T> getAll() {
        // Stays null when the query fails, so callers see null rather than an empty list.
        List<T> result = null;
        try {
            result = getDao().queryForAll();
        } catch (Exception e) {
            String message = "getAll exception " + getErrorMessage(e);
            Log.e("BaseDao", message);
        }
        return result;
    }

    @Override
    public void delete(Long id) {
        try {
            Collection<Long> collection = new Vector<Long>();
            collection.add(id);
            // deleteIds takes a collection, hence the one-element wrapper; an id with no row
            // deletes nothing.
            getDao().deleteIds(collection);
        } catch (Exception e) {
            String message = "delete exception " + getErrorMessage(e);
            Log.e("BaseDao", message);
        }
    }

    @Override
    public long update2(T identifiable) {
        long result = -1;
        try {
            // ORMLite returns the number of rows updated, so 0 means no row had this id, while -1
            // marks an exception.
            result = getDao().update(identifiable);
        } catch (Exception e) {
            String message = "update exception " + getErrorMessage(e);
            Log.e("BaseDao", message);
        }
        return result;
    }

    @Override
    public List<T> getLast(String fieldName, int count) {
        try {
            QueryBuilder<T, Long> qb = getDao().queryBuilder();
            // Sorts fieldName, a column name, descending and keeps the first count rows: with
            // values 1 to 5 and count 3 the result is the rows holding 5, 4 and 3.
            PreparedQuery<T> pq = qb.limit((long) count).orderBy(fieldName, false).prepare();
            return getDao().query(pq);
        } catch (Exception e) {
            String message = "getLast exception " + getErrorMessage(e);
            Log.e("BaseDao", message);
        }
        return null;
    }

    @Override
    public T getById(Long id) {
        try {
            // queryForId gives null for a missing id, so null means either not found or a failed
            // query.
            return getDao().queryForId(id);
        } catch (Exception e) {
            String message = "get exception " + getErrorMessage(e);
            Log.e("BaseDao", message);
        }
        return null;
    }

    @Override
    public void deleteAll() {
        try {
            TableUtils.clearTable(databaseCreator.getConnectionSource(), getDao().getDataClass());
        } catch (Exception e) {
            String message = "deleteAll exception " + getErrorMessage(e);
            Log.e("BaseDao", message);
        }
    }

    @Override
    public long save(T entity) {
        long result = -1;
        initForeignCollections(entity);
        try {
            // Upsert by id: an existing row is updated, otherwise a new one is created; either way
            // the entity's id is returned, and -1 only on an exception.
            T res = getDao().queryForId(entity.getId());
            if (res == null) {
                getDao().create(entity);
                result =  entity.getId();
            } else {
                getDao().update(entity);
                result =  entity.getId();
            }
        } catch (Exception e) {
            String message = "create exception " + getErrorMessage(e);
            Log.e("BaseDao", message);
        }
        return result;
    }

    /**
     * The field must hold a List; another type, or a null list after the empty collection has been
     * assigned, throws inside the try and is only logged.
     */
    public final void createForeignCollection(T object, Field field) {
        field.setAccessible(true);
        try {
            List old = (List) field.get(object);
            if (old instanceof ForeignCollection) { // the value already is a foreign collection, keep it
                return;
            }
            // replace the list with an empty foreign collection of this object from the DAO and re-add the nodes to it
            getDao().assignEmptyForeignCollection(object, field.getName());
            // Items that are not Node are left out of the new collection; each Node gets its
            // parent set before being added, so its link to this object is filled in when the
            // collection stores it.
            for (Object v : old) {
                if (v instanceof Node) {
                    ((Node) v).setParent(object);
                    List value = (List) field.get(object);
                    value.add(v);
                }
            }
        } catch (Exception e) {
            String message = "createForeignCollection exception " + getErrorMessage(e);
            Log.e("BaseDao", message);
        }
    }

    /**
     * Looks only at fields declared on the runtime class itself, so annotated fields inherited
     * from a superclass are not converted.
     */
    public final void initForeignCollections(T object) {
        Class<?> clazz = object.getClass();
        Field fields[] = clazz.getDeclaredFields();
        for (Field field : fields) {
            Annotation[] annotations = field.getDeclaredAnnotations();
            for (Annotation annotation : annotations) {
                if (annotation instanceof ForeignCollectionField) {
                    createForeignCollection(object, field);
                }
            }
        }
    }

    public final String getErrorMessage(Exception e) {
        if (e == null || e.getMessage() == null) {
            return "";
        }
        return e.getMessage();
    }


    public Dao<T, Long> getDao() throws Exception {
        if (this.dao == null) {
            this.dao = databaseCreator.getDao(entityClass);
        }
        return this.dao;
    }


}

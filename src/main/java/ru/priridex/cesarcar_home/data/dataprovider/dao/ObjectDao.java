/*
 * Basic storage operations for one entity type keyed by a Long id, implemented by BaseDao.
 */
package ru.priridex.cesarcar_home.data.dataprovider.dao;

import java.util.List;

import ru.priridex.cesarcar_home.model.Identifiable;

public interface ObjectDao<T extends Identifiable> {

    long save(T object);

    List<T> getAll();

    void delete(Long id);

    long update2(T object);

    List<T> getLast(String fieldName, int count);

    T getById(Long id);

    void deleteAll();

}

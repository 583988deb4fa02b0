/*
 * Implemented by child entities so BaseDao can point them at their owner.
 */
package ru.priridex.cesarcar_home.data.dataprovider.dao;

public interface Node<T> {

    public void setParent(T parent);

}

/*
 * Wraps a Spring HibernateTemplate built from the injected session factory, and gives subclasses
 * save, get, load and helpers for HQL find, first result and bulk update. setSessionFactory must
 * run before any other call, since every method goes through the template it creates.
 */
package com.solridex.datamodel.dao;

import java.io.Serializable;
import java.util.List;

import org.hibernate.SessionFactory;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.transaction.annotation.Transactional;

/**
 * Shared base of the DAOs: each public call runs in a transaction of its own.
 */
@Transactional
public class BaseDAO {

    private HibernateTemplate hibernateTemplate;

    public void setSessionFactory(SessionFactory sessionFactory) {
        hibernateTemplate = new HibernateTemplate(sessionFactory);
    }

    public Serializable save(Object entity) {
        return hibernateTemplate.save(entity);
    }

    /**
     * Hibernate's load may hand back a proxy that fails on first use when no row has that id,
     * whereas get queries at once and returns null.
     */
    public <T> T load(Class<T> entityClass, Serializable id) {
        return hibernateTemplate.load(entityClass, id);
    }

    public <T> T get(Class<T> entityClass, Serializable id) {
        return hibernateTemplate.get(entityClass, id);
    }

    public void saveOrUpdate(Object entity) {
        hibernateTemplate.saveOrUpdate(entity);
    }

    /** HQL with positional parameters ?0, ?1, ... */
    @SuppressWarnings("unchecked")
    protected <T> List<T> find(String query, Object... values) {
        return (List<T>) hibernateTemplate.find(query, values);
    }

    /** The first result of the query, or null. */
    protected <T> T first(String query, Object... values) {
        List<T> results = find(query, values);
        // Fetches the whole result list and keeps its first row, so the query's ordering decides
        // which row is returned.
        return results.isEmpty() ? null : results.get(0);
    }

    protected void bulkUpdate(String query, Object... values) {
        // Runs as an HQL update or delete straight in the database, bypassing entities a session
        // already holds.
        hibernateTemplate.bulkUpdate(query, values);
    }
}

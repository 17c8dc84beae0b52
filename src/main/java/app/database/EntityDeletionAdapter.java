/*
 * Deletes entities by taking a statement from the inherited acquire, letting the subclass bind
 * each entity and executing it, then handing it back through release in a finally block, so it is
 * released even when binding or execution throws. deleteAll reuses one statement for every entity.
 */
package app.database;

import androidx.room.RoomDatabase;

import sqlite.SqlStatement;

public abstract class EntityDeletionAdapter<T> extends ComposedFieldView {
    protected abstract void bind(SqlStatement statement, T entity);

    public EntityDeletionAdapter(RoomDatabase database) {
        super(database);
    }

    public final void deleteAll(Iterable<? extends T> entities) {
        SqlStatement statement = acquire();
        try {
            for (T entity : entities) {
                bind(statement, entity);
                statement.execute();
            }
        } finally {
            release(statement);
        }
    }

    public final void delete(T entity) {
        SqlStatement statement = acquire();
        try {
            bind(statement, entity);
            statement.execute();
        } finally {
            release(statement);
        }
    }
}

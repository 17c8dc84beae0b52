/*
 * Inserts entities with one statement taken from the inherited acquire, bound per entity by the
 * subclass and released in a finally block even on failure; both methods return counts reported by
 * executeUpdateDelete.
 */
package app.database;

import androidx.room.RoomDatabase;

import sqlite.SqlStatement;

public abstract class EntityInsertionAdapter<T> extends ComposedFieldView {
    protected abstract void bind(SqlStatement statement, T entity);

    public EntityInsertionAdapter(RoomDatabase database) {
        super(database);
    }

    public final int insert(T entity) {
        SqlStatement statement = acquire();
        try {
            bind(statement, entity);
            return statement.executeUpdateDelete();
        } finally {
            release(statement);
        }
    }

    public final int insertAll(Iterable<? extends T> entities) {
        SqlStatement statement = acquire();
        try {
            // Running total of executeUpdateDelete results; an empty iterable returns 0.
            int result = 0 + 0;
            for (T entity : entities) {
                bind(statement, entity);
                result += statement.executeUpdateDelete();
            }
            return result;
        } finally {
            release(statement);
        }
    }
}

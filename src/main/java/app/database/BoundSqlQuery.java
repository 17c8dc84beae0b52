/*
 * Keeps SQL text plus positional bind values in reusable objects drawn from a static pool. acquire
 * hands out the smallest pooled object whose capacity covers the requested argument count, or
 * builds a new one. The bind methods record a type and value per 1-based index, and bindTo replays
 * them onto another SqlProgram. release puts the object back, after which the caller must stop
 * using it, since a later acquire may hand it out again.
 */
package app.database;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import sqlite.SqlProgram;
import sqlite.SqlQuery;

public class BoundSqlQuery implements SqlQuery, SqlProgram {
    /**
     * Pool keyed by capacity, guarded by locking on the map itself; putting an object whose
     * capacity is already a key replaces the earlier one, so at most one object per capacity is
     * kept.
     */
    static final TreeMap<Integer, BoundSqlQuery> QUERY_CACHE = new TreeMap();
    final String[] stringValues;
    final double[] doubleValues;
    final long[] longValues;
    final byte[][] blobValues;
    // Bind type per index: 1 null, 2 long, 3 double, 4 string, 5 blob
    private final int[] bindTypes;
    final int capacity;
    private volatile String query;
    int argCount;


    private BoundSqlQuery(int maxArgCount) {
        this.capacity = maxArgCount;

        // Each array has one extra slot so a parameter index maps straight to its slot; bindTo
        // reads only slots 1 to argCount.
        this.bindTypes = new int[maxArgCount + 1];
        this.longValues = new long[maxArgCount + 1];
        this.doubleValues = new double[maxArgCount + 1];
        this.stringValues = new String[maxArgCount + 1];
        this.blobValues = new byte[maxArgCount + 1][];
    }

    public static BoundSqlQuery acquire(String query, int argCount) {
        synchronized (QUERY_CACHE) {
            // ceilingEntry picks the smallest capacity at least argCount: with pooled capacities 3
            // and 8, a request for 5 takes the 8-slot object, and bindTo then covers indexes 1 to
            // 5.
            Map.Entry<Integer, BoundSqlQuery> entry = QUERY_CACHE.ceilingEntry(argCount);
            if (entry != null) {
                QUERY_CACHE.remove(entry.getKey());
                BoundSqlQuery sqlQuery = entry.getValue();
                sqlQuery.setQuery(query, argCount);
                return sqlQuery;
            }
        }

        BoundSqlQuery sqlQuery = new BoundSqlQuery(argCount);
        sqlQuery.setQuery(query, argCount);
        return sqlQuery;
    }

    // Shrinks the pool down to 10 entries once it holds more than 15
    private static void trimCache() {
        if(QUERY_CACHE.size() > 15) {
            int diff = QUERY_CACHE.size() - 10;
            // Walks keys from the largest down, so the biggest buffers go first: with 16 entries
            // diff is 6, and the six largest capacities are removed, leaving 10.
            Iterator<Integer> iter = QUERY_CACHE.descendingKeySet().iterator();
            while(diff-- > 0) {
                iter.next();
                iter.remove();
            }
        }
    }

    @Override
    public void bindString(int index, String value) {
        this.bindTypes[index] = 4;
        this.stringValues[index] = value;
    }

    @Override
    public void bindLong(int index, long value) {
        this.bindTypes[index] = 2;
        this.longValues[index] = value;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        this.bindTypes[index] = 5;
        this.blobValues[index] = value;
    }

    @Override
    public String getSql() {
        return this.query;
    }

    @Override
    public void bindTo(SqlProgram statement) {
        for(int index = 1; index <= this.argCount; ++index) {
            int bindType = this.bindTypes[index];
            // A type of 0, for an index never bound since construction, matches no case and leaves
            // that statement index untouched.
            switch(bindType) {
                case 1:
                    statement.bindNull(index);
                    break;
                case 2:
                    statement.bindLong(index, this.longValues[index]);
                    break;
                case 3:
                    statement.bindDouble(index, this.doubleValues[index]);
                    break;
                case 4:
                    statement.bindString(index, this.stringValues[index]);
                    break;
                case 5:
                    statement.bindBlob(index, this.blobValues[index]);
                    break;
            }
        }
    }

    /**
     * Does nothing; the object returns to the pool only through release.
     */
    @Override
    public void close() {
    }

    void setQuery(String sql, int argCount) {
        this.query = sql;
        this.argCount = argCount;
    }

    public void release() {
        synchronized(QUERY_CACHE) {
            QUERY_CACHE.put(capacity, this);
            trimCache();
        }
    }

    @Override
    public void bindNull(int index) {
        this.bindTypes[index] = 1;
    }

    @Override
    public void bindDouble(int index, double value) {
        this.bindTypes[index] = 3;
        this.doubleValues[index] = value;
    }
}

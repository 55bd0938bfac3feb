/*
 * Holds a SQL string plus typed arguments in arrays indexed from 1, and replays those arguments
 * onto a binder in bindTo. Instances are recycled through a static pool keyed by capacity. obtain
 * takes the smallest pooled instance that can hold the requested argument count. release puts the
 * instance back and trims the pool once it holds more than fifteen.
 */
package app.database;

import android.database.sqlite.SQLiteProgram;

import java.io.Closeable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public final class PooledStatement implements sqlite.SqlQuery, Closeable {
    /**
     * Maps capacity to a single instance and is guarded by synchronizing on itself; putting a
     * second instance with the same capacity replaces the first.
     */
    public static final TreeMap POOL = new TreeMap();
    public int argCount;
    public final int capacity;
    public final int[] types;
    public final long[] longs;
    public final double[] doubles;
    public final String[] strings;
    public final byte[][] blobs;
    public volatile String sql;

    public PooledStatement(int argCount) {
        this.capacity = argCount;
        // Every array has one spare slot so indexes 1 to argCount can be used directly, matching
        // SQLite's 1-based parameter numbering.
        this.types = new int[argCount + 1];
        this.longs = new long[argCount + 1];
        this.doubles = new double[argCount + 1];
        this.strings = new String[argCount + 1];
        this.blobs = new byte[argCount + 1][];
    }

    public static PooledStatement obtain(int argCount, String sql) {
        synchronized (POOL) {
            // ceilingEntry picks the smallest capacity that is at least argCount; with capacities
            // 2 and 8 pooled, a request for 3 takes the capacity-8 instance and sets its argCount
            // to 3.
            Map.Entry ceil = POOL.ceilingEntry(argCount);
            if (ceil != null) {
                POOL.remove(ceil.getKey());
                PooledStatement pooled = (PooledStatement) ceil.getValue();
                pooled.sql = sql;
                pooled.argCount = argCount;
                return pooled;
            }
        }
        PooledStatement pooled2 = new PooledStatement(argCount);
        pooled2.sql = sql;
        pooled2.argCount = argCount;
        return pooled2;
    }

    @Override
    public final String getSql() {
        return this.sql;
    }

    public final void bindNull(int index) {
        this.types[index] = 1;
    }

    public final void bindLong(int index, long value) {
        this.types[index] = 2;
        this.longs[index] = value;
    }

    public final void bindString(int index, String value) {
        this.types[index] = 4;
        this.strings[index] = value;
    }

    @Override
    public final void close() {
    }

    @Override
    public final void bindTo(sqliteframework.SqliteBinder binder) {
        // Only slots 1 to argCount are replayed, and a type code outside 1 to 5 binds nothing for
        // that slot.
        for (int i = 1; i <= this.argCount; i++) {
            int type = this.types[i];
            if (type == 1) {
                binder.bindNull(i);
            } else if (type == 2) {
                binder.bindLong(i, this.longs[i]);
            } else if (type == 3) {
                ((SQLiteProgram) binder.delegate).bindDouble(i, this.doubles[i]);
            } else if (type == 4) {
                binder.bindString(i, this.strings[i]);
            } else if (type == 5) {
                binder.bindBlob(i, this.blobs[i]);
            }
        }
    }

    public final void release() {
        synchronized (POOL) {
            POOL.put(this.capacity, this);
            // Once the pool passes 15 entries, entries are removed from the largest capacity
            // downward until 10 remain; with 16 entries the 6 largest are dropped.
            if (POOL.size() > 15) {
                int diff = POOL.size() - 10;
                Iterator it = POOL.descendingKeySet().iterator();
                while (diff > 0) {
                    it.next();
                    it.remove();
                    diff--;
                }
            }
        }
    }
}

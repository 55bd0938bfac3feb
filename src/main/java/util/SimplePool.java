/*
 * Fixed-capacity stack of reusable objects that is not thread-safe. Released objects are pushed on
 * top and acquire pops the most recent one.
 */
package util;

public class SimplePool
		implements Pool {
	public final Object[] pool;

	public int size;

	public SimplePool(int maxPoolSize) {
		if (maxPoolSize <= 0) {
			throw new IllegalArgumentException("The max pool size must be > 0");
		} else {
			this.pool = new Object[maxPoolSize];
		}
	}

	public SimplePool() {
		// With no argument the capacity is 256.
		this.pool = new Object[256];
	}

	public boolean release(Object instance) {
		// Identity scan of the whole pool on every release, so releasing the same object twice
		// throws instead of storing it twice.
		for(int i = 0; i < this.size; ++i) {
			if (this.pool[i] == instance) {
				throw new IllegalStateException("Already in the pool!");
			}
		}

		if (this.size < this.pool.length) {
			this.pool[this.size] = instance;
			++this.size;
			return true;
		} else {
			// A full pool rejects the object with false, and the caller keeps it.
			return false;
		}
	}

	public Object acquire() {
		if (this.size > 0) {
			final int lastPooledIndex = this.size - 1;
			Object instance = this.pool[lastPooledIndex];
			// The vacated slot is nulled so the pool no longer references the acquired object.
			this.pool[lastPooledIndex] = null;
			--this.size;
			return instance;
		} else {
			// An empty pool returns null rather than creating an instance.
			return null;
		}
	}
}

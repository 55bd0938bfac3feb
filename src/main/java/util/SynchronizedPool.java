/*
 * SimplePool whose release and acquire run under a private lock, so threads cannot interleave
 * pushes and pops.
 */
package util;

public final class SynchronizedPool
		extends util.SimplePool {
	public final Object lock = new Object();

	public SynchronizedPool(int size) {
		super(size);
	}

	public boolean release(Object element) {
		synchronized(this.lock) {
			return super.release(element);
		}
	}

	public Object acquire() {
		synchronized(this.lock) {
			return super.acquire();
		}
	}
}

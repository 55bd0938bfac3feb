/*
 * Keeps TaskEntry objects in an array-backed binary heap ordered by a TaskComparator, so the entry
 * that compares smallest sits at index 0; with that comparator it is the highest priority. offer
 * grows the array when it is full, then sifts the new entry up from the end. siftDown restores
 * order downward from a given slot. The array and size are shared state with no locking here.
 */
package app.ui;

public final class BinaryHeap
{

  public final TaskComparator comparator;
  public transient Object[] queue = new Object[400];
  public int size = 0;

  public BinaryHeap(TaskComparator comparator)
  {
    this.comparator = comparator;
  }
  
  public final void offer(TaskEntry entry)
  {
      int sz = this.size;
      Object[] arr = this.queue;
      if (sz >= arr.length) {
          int capacity = sz + 1;
          if(capacity < 0)
              throw new OutOfMemoryError();
          int oldLength = arr.length;
          // Growth: 400 slots become 400/2*3 = 600; below 64 slots a length L becomes (L+1)*2, so
          // 10 becomes 22.
          int grownLength = oldLength >= 64? oldLength / 2 * 3 : (oldLength + 1) * 2;
          if(grownLength < 0) grownLength = Integer.MAX_VALUE;
          if(grownLength >= capacity) capacity = grownLength;
          queue = new Object[capacity];
          for(int l = 0; l < arr.length; l++)
              queue[l] = arr[l];

      }
      size = sz + 1;
      if(sz == 0) queue[0] = entry;
      else siftUp(sz, entry);
  }
  
  /**
   * Expects size to already count the heap and slot k to be the hole to fill; the smaller child
   * moves up until element is no larger than it.
   */
  public final void siftDown(int k, Object element) {
    int half = this.size >>> 1;
    Object spl;
    int nk;
    while(k < half) {
        nk = (k << 1) + 1;
        spl = this.queue[nk];
        int i = nk + 1;
        if(i < this.size && this.comparator.compare(spl, this.queue[i]) > 0)
            spl = this.queue[nk = i];
        if(this.comparator.compare(element, spl) <= 0)
            break;
        this.queue[k] = spl;
        k = nk;
    }
    this.queue[k] = element;
  }
  
  public final void siftUp(int k, Object ins) {
      int nk;
      Object par;
      for(; k > 0; k = nk) {
          // The parent of slot k is (k-1)/2, so slot 5 has parent 2.
          nk = k - 1 >>> 1;
          par = this.queue[nk];
          if(this.comparator.compare(ins, par) >= 0)
              break;
          queue[k] = par;
      }
      queue[k] = ins;
  }
}

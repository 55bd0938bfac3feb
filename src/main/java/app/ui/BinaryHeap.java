package app.ui;

public final class BinaryHeap
{

  public final TaskComparator comparator;
  public transient Object[] queue = new Object[400];
  public int size = 0;

  public BinaryHeap(TaskComparator t)
  {
    this.comparator = t;
  }
  
  public final void offer(TaskEntry obj)
  {
      int sz = this.size;
      Object[] arr = this.queue;
      if (sz >= arr.length) {
          int i = sz + 1;
          if(i < 0)
              throw new OutOfMemoryError();
          int j = arr.length;
          int k = j >= 64? j / 2 * 3 : (j + 1) * 2;
          if(k < 0) k = 0x7fffffff;
          if(k >= i) i = k;
          queue = new Object[i];
          for(int l = 0; l < arr.length; l++)
              queue[l] = arr[l];

      }
      size = sz + 1;
      if(sz == 0) queue[0] = obj;
      else siftUp(sz, obj);
  }
  
  public final void siftDown(int k, Object obj) {
    int half = this.size >>> 1;
    Object spl;
    int nk;
    while(k < half) {
        nk = (k << 1) + 1;
        spl = this.queue[nk];
        int i = nk + 1;
        if(i < this.size && this.comparator.compare(spl, this.queue[i]) > 0)
            spl = this.queue[nk = i];
        if(this.comparator.compare(obj, spl) <= 0)
            break;
        this.queue[k] = spl;
        k = nk;
    }
    this.queue[k] = obj;
  }
  
  public final void siftUp(int k, Object ins) {
      int nk;
      Object par;
      for(; k > 0; k = nk) {
          nk = k - 1 >>> 1;
          par = this.queue[nk];
          if(this.comparator.compare(ins, par) >= 0)
              break;
          queue[k] = par;
      }
      queue[k] = ins;
  }
}

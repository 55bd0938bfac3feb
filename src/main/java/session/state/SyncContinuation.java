/*
 * Continuation frame whose fields keep a SyncMachine's locals across suspension; j stores the
 * resumed result and hands the frame back to owner.resume.
 */
package session.state;

import J3.c_2;

import java.util.Iterator;
import java.util.Map;

public final class SyncContinuation extends c_2 {
  public Map map;
  public Iterator iterator;
  public LogSource source;
  public kotlinx.coroutines.sync.b_2 lock;
  public Map targetMap;
  public Object current;
  public int label;
  public Object result;
  public final SyncMachine owner;

  public SyncContinuation(SyncMachine owner, c_2 suspendFrame) {
    super(suspendFrame);
    this.owner = owner;
  }

  @Override
  public final Object j(Object result) {
    this.result = result;
    // Setting the sign bit leaves the stored step number in the low bits intact.
    this.label |= Integer.MIN_VALUE;
    return this.owner.resume(this);
  }
}

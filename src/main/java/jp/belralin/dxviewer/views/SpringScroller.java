/*
 * Integrates scroll motion along one axis. Inside [minBound, maxBound] the velocity decays under
 * deceleration, and outside it a damped spring pulls the position back. Callers set the bounds and
 * constants, then call advance with successive timestamps and poll isSettled to stop. The
 * StatusProvider decides what advance returns.
 */
package jp.belralin.dxviewer.views;

public final class SpringScroller {
    public double maxBound = 3.4028234663852886E38d;
    public double minBound = -3.4028234663852886E38d;
    public long lastTime = 0L;

    public double position;

    public final StatusProvider listener;

    public float damping;

    public float deceleration;
    public float stiffness;

    public double velocity;

    public SpringScroller(StatusProvider status) {
        listener = status;
    }

    /**
     * Settled means speed below 0.004 and a position no more than 0.01 beyond either bound.
     */
    public final boolean isSettled() {
        return (Math.abs(velocity) < 0.004f) && ((position - ((double) 0.01f)) < maxBound) && (((double) 0.01f) + position > minBound);
    }

    /**
     * A damping of 2·√50 ≈ 14.14 against a stiffness of 50 gives critical damping for a unit mass,
     * so the position returns to the bound without oscillating.
     */
    public final void setSpringConstants() {
        stiffness = (float) 50;
        damping = ((float) Math.sqrt((double) 50)) * 2.0f;
    }

    public final boolean advance(long time) {
        // Steps are capped at 50 ms, so a 120 ms gap still gives dt = 0.05 s.
        int elapsedMs = Math.min((int) (time - lastTime), 50);
        lastTime = time;
        float dt = ((float) elapsedMs) / 1000.0f;
        double oldPosition = position;
        double displacement = oldPosition > maxBound ? maxBound - oldPosition : oldPosition < minBound ? minBound - oldPosition : 0.0d;
        // Outside the bounds a damped spring pulls back; inside, plain deceleration applies.
        double acceleration = displacement != 0.0d ? displacement * stiffness - damping * velocity : -deceleration * velocity;
        double oldVelocity = velocity;
        // Constant-acceleration step: x += v·dt + a·dt²/2, then v += a·dt.
        double newPosition = 0.5d * acceleration * dt * dt + oldVelocity * dt + oldPosition;
        position = newPosition;
        velocity = acceleration * dt + oldVelocity;
        double lowerOvershoot = (maxBound - minBound) / 5.0d + (newPosition < minBound ? minBound - newPosition : 0.0d);
        StatusProvider status = listener;
        // Returns true when the bound span / 5 plus the overshoot exceeds 0.23 and the listener
        // reports enabled (lower side) or finished (upper side); otherwise returns false.
        if (lowerOvershoot > 0.23000000417232513d ? !status.isEnabled() : true) {
            double upperExcess = position > maxBound ? position - maxBound : 0.0d;
            if ((maxBound - minBound) / 5.0d + upperExcess > 0.23000000417232513d ? !status.isFinished() : true) {
                return false;
            }
        }
        return true;
    }
}

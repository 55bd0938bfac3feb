/*
 * Adapts a zzx instance to the zzia interface: each override passes its arguments unchanged to one
 * delegate method and returns that method's value. The bridge adds no state or logic of its own.
 * Target names do not always match the override's name, so check the target before you edit a
 * forward.
 */
package analytics.bridge;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzx;
import com.google.android.gms.measurement.internal.zzgz;
import com.google.android.gms.measurement.internal.zzha;
import com.google.android.gms.measurement.internal.zzia;

import java.util.List;
import java.util.Map;

public final class AppMeasurementBridge implements zzia {

    /**
     * Held for the bridge's whole life. The constructor does not check for null, so a null
     * delegate fails on the first forwarded call.
     */
    public final zzx delegate;
    public AppMeasurementBridge(zzx delegate) { this.delegate = delegate; }

    @Override
    public final void zza(String s, String s1, Bundle bundle) {
        delegate.zza(s, s1, bundle);
    }

    @Override
    public final void zzb(boolean z) {
        delegate.zzb(z);
    }

    /**
     * The no-argument zza forwards to zzf, not zza. The zzd and zzc overrides below are crossed:
     * they go to zzc and zzd.
     */
    @Override
    public final String zza() {
        return delegate.zzf();
    }

    @Override
    public final String zzd() {
        return delegate.zzc();
    }

    @Override
    public final String zzc() {
        return delegate.zzd();
    }

    @Override
    public final long zze() {
        return delegate.zze();
    }

    @Override
    public final void zza(String s, String s1, Bundle bundle, long l) {
        delegate.zza(s, s1, bundle, l);
    }
    @Override
    public final void zzb(zzgz zzgz) {
        delegate.zzb(zzgz);
    }

    /**
     * The single-String overloads shift by one letter: zza(String) calls zzb, zzb(String) calls
     * zzc, and zzc(String) calls zzd.
     */
    @Override
    public final void zza(String s) {
        delegate.zzb(s);
    }

    @Override
    public final void zza(zzgz zzgz) {
        delegate.zza(zzgz);
    }

    /**
     * The two-String zza goes to the delegate's zzb overload, while the three-argument zza below
     * keeps its name.
     */
    @Override
    public final List zza(String s, String s1) {
        return delegate.zzb(s, s1);
    }

    @Override
    public final void zza(zzha zzha) {
        delegate.zza(zzha);
    }

    @Override
    public final Map zza(String s, String s1, boolean z) {
        return delegate.zza(s, s1, z);
    }

    @Override
    public final int zzc(String s) {
        return delegate.zzd(s);
    }

    @Override
    public final void zza(String s, String s1, Object o) {
        delegate.zza(s, s1, o);
    }

    /**
     * The no-argument zzb forwards to zzg.
     */
    @Override
    public final String zzb() {
        return delegate.zzg();
    }

    @Override
    public final void zzb(String s, String s1, Bundle bundle) {
        delegate.zzb(s, s1, bundle);
    }

    @Override
    public final void zzb(String s) {
        delegate.zzc(s);
    }

    @Override
    public final void zza(boolean z) {
        delegate.zza(z);
    }

    @Override
    public final void zza(Bundle bundle) {
        delegate.zza(bundle);
    }

    @Override
    public final Object zza(int i) {
        return delegate.zza(i);
    }
}

/*
 * Registers one shared handler object per model type on the factory passed to configure. Each call
 * to factory.a pairs a class with the static a field of a handler class. Every handler is
 * registered twice, once for a base type and once for a second type, as with v0_2 and its subclass
 * CrashlyticsReport, or b0_2 and its subclass ApplicationExitInfo. The class keeps no state, so
 * the single INSTANCE can serve any factory.
 */
package app.util2;

import T1.A_2;
import T1.B_2;
import T1.C_2;
import T1.D_2;
import T1.F_2;
import T1.G_2;
import T1.H_2;
import T1.I_2;
import T1.J_2;
import T1.K;
import T1.L_2;
import T1.M_2;
import T1.N_2;
import T1.O_2;
import T1.P_2;
import T1.Q_2;
import T1.S_2;
import T1.T_2;
import T1.U_2;
import T1.V_2;
import T1.a0_2;
import T1.a_2;
import T1.b0_2;
import T1.b_2;
import T1.c0_2;
import T1.c_2;
import T1.d0_2;
import T1.d_2;
import T1.e0_2;
import T1.e_2;
import T1.f0_2;
import T1.f_2;
import T1.g0_2;
import T1.g_2;
import T1.h0_2;
import T1.h_2;
import T1.i0_2;
import T1.i_2;
import T1.j;
import T1.j0_2;
import T1.k0_2;
import T1.k_2;
import T1.l0_2;
import T1.l_2;
import T1.m0_2;
import T1.m_2;
import T1.n0_2;
import T1.n_2;
import T1.o0_2;
import T1.o_2;
import T1.p0;
import T1.p_2;
import T1.q0_2;
import T1.q_2;
import T1.r0_2;
import T1.r_2;
import T1.s0_2;
import T1.s_2;
import T1.t0_2;
import T1.t_2;
import T1.u0_2;
import T1.u_2;
import T1.v0_2;
import T1.v_2;

public final class PageSpread implements d2.a_2 {

    /**
     * The class has no fields, so one shared instance serves every caller.
     */
    public static final PageSpread INSTANCE = new PageSpread();

    @Override
    public final void configure(d2.b_2 factory) {

        // The base type and the concrete CrashlyticsReport subclass below both map to d_2.a, so
        // either class resolves to the same handler object.
        factory.a(v0_2.class, d_2.a);

        factory.a(CrashlyticsReport.class, d_2.a);

        factory.a(u0_2.class, j.a);

        factory.a(F_2.class, j.a);

        factory.a(g0_2.class, g_2.a);

        factory.a(G_2.class, g_2.a);

        factory.a(f0_2.class, h_2.a);

        factory.a(H_2.class, h_2.a);

        factory.a(t0_2.class, v_2.a);

        factory.a(V_2.class, v_2.a);

        factory.a(s0_2.class, u_2.a);

        factory.a(U_2.class, u_2.a);

        factory.a(h0_2.class, i_2.a);

        factory.a(I_2.class, i_2.a);

        factory.a(r0_2.class, s_2.a);

        factory.a(J_2.class, s_2.a);

        factory.a(o0_2.class, k_2.a);

        factory.a(K.class, k_2.a);

        factory.a(n0_2.class, m_2.a);

        factory.a(L_2.class, m_2.a);

        factory.a(m0_2.class, p_2.a);

        factory.a(P_2.class, p_2.a);

        factory.a(l0_2.class, q_2.a);

        factory.a(Q_2.class, q_2.a);

        factory.a(j0_2.class, n_2.a);

        factory.a(N_2.class, n_2.a);

        // ApplicationExitInfo extends b0_2, so this line and the next let either class resolve to
        // b_2.a.
        factory.a(b0_2.class, b_2.a);

        factory.a(ApplicationExitInfo.class, b_2.a);

        factory.a(a0_2.class, a_2.a);

        factory.a(A_2.class, a_2.a);

        factory.a(k0_2.class, o_2.a);

        factory.a(O_2.class, o_2.a);

        factory.a(i0_2.class, l_2.a);

        factory.a(M_2.class, l_2.a);

        factory.a(c0_2.class, c_2.a);

        factory.a(B_2.class, c_2.a);

        factory.a(p0.class, r_2.a);

        factory.a(S_2.class, r_2.a);

        factory.a(q0_2.class, t_2.a);

        factory.a(T_2.class, t_2.a);

        factory.a(e0_2.class, e_2.a);

        factory.a(C_2.class, e_2.a);

        factory.a(d0_2.class, f_2.a);

        // Each pair shares one handler, so adding a model type here means registering both of its
        // classes against the same a field.
        factory.a(D_2.class, f_2.a);
    }

}

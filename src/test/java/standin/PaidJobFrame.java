// Test support: the job tests' frame with a paid account. The stand-in's data holds none (it answers unpaid), so
// the tests that read as a paying user put this one (user_rank 2) into the running stand-in's users themselves.
package standin;

import org.junit.Before;

public abstract class PaidJobFrame extends JobFrame {
    @Before
    public void addPaidAccount() {
        addPaidAccount(server);
    }

    /** Puts the account paid01 / paid-pass, of rank 2 (paid), into the stand-in's users. */
    public static void addPaidAccount(StandInServer server) {
        PaperData.User user = new PaperData.User();
        user.id = "paid01";
        user.password = "paid-pass";
        user.rank = "2";
        user.name = "Paid Reader";
        server.data.users.put(user.id, user);
    }
}

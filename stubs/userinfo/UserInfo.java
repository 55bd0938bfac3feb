/* Stand-in for a Firebase Auth user-info value under an invented name; only the constructor that app/util2/CookieUtils calls. */
package userinfo;

public class UserInfo {
    public final String uid;
    public final String displayName;
    public final String enrolled;
    public final String phoneNumber;

    public UserInfo(String uid, String displayName, String enrolled, String phoneNumber) {
        this.uid = uid;
        this.displayName = displayName;
        this.enrolled = enrolled;
        this.phoneNumber = phoneNumber;
    }
}

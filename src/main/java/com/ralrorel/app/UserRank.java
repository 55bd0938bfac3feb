/*
 * Answers rank questions from the integer stored under USER_RANK_KEY in PrefsStore prefs, where -1
 * means no rank is stored. isRank104 and isPremiumRank both test for 104. hasMatchingAddCont also
 * compares the user's additional contracts with PlaybackState.addContSimpleList, and
 * isAddContractRequired combines the two checks.
 */
package com.ralrorel.app;

import com.ralrorel.app.data.UserObject;
import com.ralrorel.app.data.pojo.AddContSimple;
import com.ralrorel.app.util.PrefUtil;

import java.util.Iterator;

import prefs.PrefsStore;

public abstract class UserRank {
    /**
     * True only for rank 104 with a non-empty contract list and at least one contract whose
     * non-null id equals an id in addContSimpleList; any missing piece gives false.
     */
    public static boolean hasMatchingAddCont() {
        boolean isVip = false;
        int i = PrefsStore.prefs.getInt("USER_RANK_KEY", -1);

        if (i != -1) {
            UserObject userObject = PrefUtil.getUserObject();
            if (userObject != null) {
                if (!userObject.getAddContList().isEmpty()) {
                    if (104 == i) {
                        Iterator addContIterator = userObject.getAddContList().iterator();

                        outer:
                        while (addContIterator.hasNext()) {
                            UserObject.AddCont addCont = (UserObject.AddCont) addContIterator.next();
                            Iterator simpleIterator = PlaybackState.addContSimpleList.iterator();

                            // The break leaves only the innermost loop, so the scan goes on until
                            // the simple list is exhausted and then moves to the next contract; a
                            // match only sets isVip, which then stays true.
                            while (true) {
                                while (true) {
                                    if (!simpleIterator.hasNext()) {
                                        continue outer;
                                    }

                                    AddContSimple commSimple = (AddContSimple) simpleIterator.next();
                                    if (addCont.getAddContId() != null) {
                                        if (addCont.getAddContId().equals(commSimple.getAddContId())) {
                                            isVip = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return isVip;
    }

    public static boolean isRank101() {
        boolean isVip = false;
        int i = PrefsStore.prefs.getInt("USER_RANK_KEY", -1);
        if (i != -1) {
            if (101 == i) {
                isVip = true;
            }
        }
        return isVip;
    }

    public static boolean isRank104() {
        boolean isVip = false;
        int i = PrefsStore.prefs.getInt("USER_RANK_KEY", -1);
        if (i != -1) {
            if (104 == i) {
                isVip = true;
            }
        }
        return isVip;
    }

    public static boolean isPremiumRank() {
        boolean isVip = false;
        int i = PrefsStore.prefs.getInt("USER_RANK_KEY", -1);
        if (i != -1) {
            if (104 == i) {
                isVip = true;
            }
        }
        return isVip;
    }

    // A paid user whose plan lacks the additional contract the article needs.
    public static boolean isAddContractRequired() {
        // Any rank other than 104 gives false; rank 104 gives true when no contract id matches.
        return isPremiumRank() && !hasMatchingAddCont();
    }
}

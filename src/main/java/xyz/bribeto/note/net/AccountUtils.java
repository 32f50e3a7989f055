/*
 * Keeps the signed-in user in a static field backed by a JSON copy in shared preferences, and
 * derives a flag from a value stored under "random". getUser reads the field first and falls back
 * to parsing the preference, so isLoggedIn and getUserId still work after a restart.
 * refreshRandomKey sets the flag from the value stored now, then rewrites that value in the
 * background, so the flag reflects the previous refresh. logout clears the flag, the user, the
 * orders and the stored value.
 */
package xyz.bribeto.note.net;

import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.Nullable;

import xyz.bribeto.note.constant.Constants;
import xyz.bribeto.note.model.Order;
import xyz.bribeto.note.model.User;
import xyz.bribeto.note.util.JsonUtils;
import xyz.bribeto.note.util.OrderUtils;
import xyz.bribeto.note.util.RxUtils;
import xyz.bribeto.note.util.SpUtils;
import xyz.bribeto.note.util.StringUtils;

public class AccountUtils {
    private static User currentUser;
    public static int[] randomKeyCodes = {75, 69, 89, 95, 80, 76, 65, 67, 69, 72, 79, 76, 68, 69, 82, 95, 48, 48, 48, 48, 48, 48, 48, 48, 48};

    /**
     * Returns an empty string rather than null when nobody is signed in.
     */
    public static String getUserId() {
        final User user = getUser();
        return user != null ? user.getObjectId() : "";
    }

    /**
     * Passing null signs out: the preference becomes an empty string, which getUser treats as no
     * user.
     */
    public static void saveUser(@Nullable User user) {
        AccountUtils.currentUser = user;
        SpUtils.put("save_user", user == null ? "" : JsonUtils.INSTANCE.toJson(user));
    }

    /**
     * When the field is null the preference is parsed on every call; the parsed user is returned
     * but not kept in the field.
     */
    public static User getUser() {
        User user = AccountUtils.currentUser;
        if (user == null) {
            String userJson = SpUtils.get("save_user", "");
            if (StringUtils.isEmpty(userJson)) {
                return null;
            }
            user = JsonUtils.INSTANCE.fromJson(userJson, User.class);
        }
        return user;
    }

    public static boolean isLoggedIn() {
        return AccountUtils.getUser() != null;
    }

    public static void logout() {
        Constants.packageMatches = false;
        saveUser(null);
        OrderUtils.INSTANCE.clear();
        SpUtils.remove("random");
    }

    public static void refreshRandomKey() {
        String savedRandomString = SpUtils.get("random", "");
        // The flag is set only when every stored character matches the key
        int i = 0;
        // Counting stops at the first mismatch or at the end of either sequence, so i ends as the
        // length of the matching prefix.
        while (i < savedRandomString.toCharArray().length && i < randomKeyCodes.length) {
            char tempChar = savedRandomString.charAt(i);
            if (tempChar == randomKeyCodes[i]) {
                i++;
            } else {
                break;
            }
        }
        // The array holds 25 codes, so a stored string with only 10 matching leading characters
        // gives i = 10 and leaves the flag false, as does an empty one.
        Constants.packageMatches = (i == 25);
        // Runs on the io scheduler with an empty observer, so this method returns at once and the
        // new value only affects the flag on the next call.
        RxUtils.fromCallable(() -> {
            if (isLoggedIn()) {
                // Store the key if the user has an order in state 1 or 3
                for (Order userOrder : NetClient.INSTANCE.getUserOrders(getUserId())) {
                    if (userOrder.getState() == 1 || userOrder.getState() == 3) {
                        StringBuilder keyBuilder = new StringBuilder();
                        for (int code : randomKeyCodes) {
                            keyBuilder.append((char) code);
                        }
                        SpUtils.put("random", keyBuilder.toString());
                        return true;
                    }
                }
            }
            // Reached when nobody is signed in or no order is in state 1 or 3, replacing any key
            // stored earlier.
            SpUtils.put("random", "daq6SoG6!5ubpNu&");
            return false;
        }).subscribeOn(Schedulers.io()).subscribe(RxUtils.emptyObserver());
    }
}

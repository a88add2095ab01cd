/*
 * Maps a screen variant name to a new instance of the premium offer fragment for that variant.
 */
package tech.melrolin.app.screen.settings;

import androidx.fragment.app.Fragment;

public class PremiumScreenFactory {

    public static Fragment newPremiumFragmentInstance(String screenVariant) {
        // Lowercasing makes the match case-insensitive: "PRO3_1" and "pro3_1" both give
        // NewSubscriptionOptionsFragment31. A null variant throws a NullPointerException here.
        switch (screenVariant.toLowerCase()) {
            case "pro1":
                return new NewSubscriptionOptionsFragment();
            case "pro2_1":
                return new NewSubscriptionOptionsFragment21();
            case "pro2_2":
                return new NewSubscriptionOptionsFragment22();
            case "pro3_1":
                return new NewSubscriptionOptionsFragment31();
            case "pro3_2":
                return new NewSubscriptionOptionsFragment32();
            case "pro4_1":
                return new NewSubscriptionOptionsFragment41();
            case "pro4_2":
                return new NewSubscriptionOptionsFragment42();
            // Any name that matches no case, such as one with surrounding spaces, gets the same
            // screen as "pro4_2".
            default:
                return new NewSubscriptionOptionsFragment42();
        }
    }
}

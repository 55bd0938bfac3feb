/*
 * Gives the three values a user profile's gender can take.
 */
package io.repro.android.user;

public enum UserProfileGender {
    OTHER, MALE, FEMALE
}

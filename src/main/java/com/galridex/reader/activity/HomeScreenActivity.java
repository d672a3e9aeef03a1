package com.galridex.reader.activity;

/**
 * Named only by EditProfileFragment, which raises this flag after a new profile picture is
 * uploaded so the home screen can reload the avatar. No screen of this name is started.
 */
public final class HomeScreenActivity {
    public static boolean profilePicUpdated = false;

    private HomeScreenActivity() {
    }
}

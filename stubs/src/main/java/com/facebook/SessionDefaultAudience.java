// Stand-in for the Facebook SDK 3.x (the client of a sign-in service, which is not rebuilt here):
// only the members that the project calls.
package com.facebook;

/**
 * Who sees what the app publishes for the user.
 */
public enum SessionDefaultAudience {
    NONE,
    ONLY_ME,
    FRIENDS,
    EVERYONE
}

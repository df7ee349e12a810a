// Stand-in for the cloud sign-in: the signed-in user is the system user, who registers in the server stand-in's users list.
package com.ixvara.memento.client3;

import com.ixvara.memento.client3.model.UserProfileModel3;

import java.io.IOException;

public class CloudAccount {

    public static String getLogin() {
        return System.getProperty("user.name");
    }

    public static void signIn(CloudServer server) throws IOException {
        UserProfileModel3 profile = new UserProfileModel3();
        profile.mLogin = getLogin();
        server.registerUser(profile);
    }
}

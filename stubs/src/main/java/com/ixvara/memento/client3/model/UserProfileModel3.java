// Stand-in for the cloud client library's UserProfileModel3: written from its callers in 002_mementofx.
package com.ixvara.memento.client3.model;

public class UserProfileModel3 {
    public String mLogin;
}

/* Stand-in for the Firebase instance-id result (firebase-iid); see FirebaseInstanceId. */
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getId();

    String getToken();
}

/*
 * Stand-in for the Facebook SDK's CallbackManager (a sign-in and share service, not rebuilt): it
 * only gives ShareDialog somewhere to register its callback.
 */
package com.facebook;

public interface CallbackManager {

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}

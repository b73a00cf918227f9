/*
 * Single-method callback that receives whether the signed-in user is limited from playing.
 */
package com.dornebex;

/**
 * Told by UnderAgeController whether the signed-in user may play.
 */
public interface LoginLimitCallback {
    void isLoginLimit(boolean limit);
}

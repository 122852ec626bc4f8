package com.android.transfer;

import java.io.IOException;

/**
 * The storage needs the user to sign in (again) before it can be used.
 */
public class LoginRequiredException extends IOException {
}

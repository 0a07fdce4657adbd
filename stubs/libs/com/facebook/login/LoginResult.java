// Stand-in for the Facebook Android SDK's LoginResult: what a successful sign-in hands to
// FacebookCallback.onSuccess. Nothing reads its token or permissions, so it carries none.
package com.facebook.login;

public class LoginResult {
}

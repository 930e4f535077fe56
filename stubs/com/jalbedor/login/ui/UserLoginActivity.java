/*
 * Stand-in for the sign-in module, which this build does not have: the same plain screen as the
 * membership stand-in. Nobody signs in here.
 */
package com.jalbedor.login.ui;

public class UserLoginActivity extends MemberVipActivity {
}

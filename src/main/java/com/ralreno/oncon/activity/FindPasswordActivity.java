package com.ralreno.oncon.activity;

/** Find password (opened from the login screen): the register steps with "isfind". */
public class FindPasswordActivity extends RegisterActivity1 {
    @Override
    protected boolean isFind() {
        return true;
    }
}

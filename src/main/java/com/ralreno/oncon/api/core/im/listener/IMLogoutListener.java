package com.ralreno.oncon.api.core.im.listener;

/** The outcome of an IM logout. */
public interface IMLogoutListener extends IMLoginoutListener {
}

package com.ralreno.oncon.api.core.im.listener;

/** The outcome of an IM login. */
public interface IMLoginListener extends IMLoginoutListener {
}

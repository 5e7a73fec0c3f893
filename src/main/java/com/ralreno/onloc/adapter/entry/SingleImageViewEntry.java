package com.ralreno.onloc.adapter.entry;

/** A titled single picture (no form builds one yet). */
public class SingleImageViewEntry extends BaseSelfControlInfoEntry {
}

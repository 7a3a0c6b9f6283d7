package com.daldebex.mobile.android.beeReader.ui.fragment;

/**
 * What a ChannelEditFragment is opened for: a new channel or an existing one.
 */
public final class ChannelActions {
    public static final Integer ADD = 1;
    public static final Integer EDIT = 2;
}

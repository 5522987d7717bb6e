/*
 * Wraps one SuperFragment so FragmentStackManager can keep it on its stack.
 */
package com.selrelix.library.controller.fragment;

public class SuperFragmentStackEntry {
    private final SuperFragment fragment;

    public SuperFragmentStackEntry(final SuperFragment fragment) {
        this.fragment = fragment;
    }

    public SuperFragment getFragment() {
        return fragment;
    }
}

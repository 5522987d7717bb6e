/*
 * Keeps an app-side stack of fragment entries that mirrors one container: push hides the visible
 * top and adds the new fragment, pop removes the top and shows the one beneath it, and clear
 * removes them all. Each change is committed with commitNow, so the fragment manager is up to date
 * when the call returns. The framework back stack is emptied along the way, so only this stack
 * tracks history. Once a push makes the stack exceed the limit, the oldest entries are removed,
 * and the bottom one can be kept.
 */
package com.selrelix.library.controller.fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Stack;

public class FragmentStackManager {

    private final Stack<SuperFragmentStackEntry> stack = new Stack<SuperFragmentStackEntry>();
    private final FragmentManager fm;
    /**
     * Container view ID that every pushed fragment is added to.
     */
    private final int rootId;
    /**
     * Number of newest entries kept when a push overflows the stack; see shrinkToSize.
     */
    private int limit = 3;
    private boolean keepFirstInStack = true;

    /**
     * @param fm     - The fragment manager used by the associated activity
     * @param rootId - The ID of the layout that will host the fragments
     */
    public FragmentStackManager(final FragmentManager fm, final int rootId) {
        this.fm = fm;
        this.rootId = rootId;
    }

    public void clear() {
        try {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            final FragmentTransaction transaction = fm.beginTransaction();
            while (!stack.isEmpty()) transaction.remove(stack.pop().getFragment());
            transaction.commitNow();
            System.gc();
        } catch (Exception e) {
        }
    }

    public SuperFragment getCurrentTopFragment() {
        return stack.isEmpty() ? null : stack.peek().getFragment();
    }

    public int getHistorySize() {
        // Counts the entries below the top; an empty stack gives -1.
        return stack.size() - 1;
    }

    public Stack<SuperFragmentStackEntry> getStack() {
        return stack;
    }

    public SuperFragmentStackEntry pop() {
        if (stack.size() == 0) return null;
        fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .remove(stack.pop().getFragment()).commitNow();
        // The new top was hidden when something was pushed over it, so it is shown again. Popping
        // the only entry leaves none to show and returns null.
        if (!stack.isEmpty()) fm.beginTransaction().show(getCurrentTopFragment()).commitNow();
        // Empties the framework back stack so it holds nothing this stack does not track.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        System.gc();
        // Returns the new top entry, not the one removed.
        return stack.isEmpty() ? null : stack.peek();
    }

    public void push(final SuperFragmentStackEntry entry) {
        try {
            // Only a visible top is hidden, and pop shows it again.
            if (getCurrentTopFragment() != null && !getCurrentTopFragment().isHidden()) {
                fm.beginTransaction().hide(getCurrentTopFragment()).commitNow();
            }

            fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).add(rootId, entry.getFragment()).commitNow();
            stack.push(entry);

            // The trim runs only once the count passes the limit, e.g. on the fourth push with
            // limit 3.
            if (stack.size() > limit) shrinkToSize();
        } catch (Exception e) {
        }
    }

    public void setBackStackLimit(final int limit) {
        this.limit = limit;
    }

    public void setKeepFirstInStackAlways(final boolean keepFirstInStack) {
        this.keepFirstInStack = keepFirstInStack;
    }

    /**
     * Example with limit 3 and keepFirstInStack, and stack A,B,C,D,E with A at the bottom: E, D
     * and C move to tempStack, A is kept, B is removed from the fragment manager, and the stack
     * becomes A,C,D,E. So it can hold limit + 1 entries.
     */
    private synchronized void shrinkToSize() {
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Collect the newest entries to keep, up to the limit
        final Stack<SuperFragmentStackEntry> tempStack = new Stack<SuperFragmentStackEntry>();

        final int size = stack.size();
        for (int i = 0; i < size && i < limit; i++)
            tempStack.push(stack.pop());

        final int remaining = stack.size();
        if (keepFirstInStack && remaining > 0) {
            // The bottom entry goes onto tempStack last, so it is popped first when restoring and
            // lands at the bottom again.
            tempStack.push(stack.elementAt(0));
            stack.remove(0);
        }

        // Remove the remaining elements from the fragment manager
        final FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0, c = stack.size(); i < c; i++)
            transaction.remove(stack.pop().getFragment());

        // Popping tempStack reverses the order back, so the newest entry ends on top.
        for (int i = 0, c = tempStack.size(); i < c; i++)
            stack.push(tempStack.pop());

        transaction.commitNow();
        System.gc();
    }

}

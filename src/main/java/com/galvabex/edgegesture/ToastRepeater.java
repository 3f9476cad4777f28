package com.galvabex.edgegesture;

/**
 * Keeps the toast visible by showing it again and rescheduling itself.
 */
class ToastRepeater implements Runnable {
    /**
     * Reads the owner's toast, handler and showRunnable directly, so they stay package-visible.
     */
    final CenterToast owner;
    ToastRepeater(CenterToast centerToast){
        this.owner = centerToast;
    }
    @Override
    public void run() {
        owner.toast.show();
        // Reposts the same runnable after 1 ms, looping until CenterToast.hide removes it.
        owner.handler.postDelayed(owner.showRunnable,1);
    }
}

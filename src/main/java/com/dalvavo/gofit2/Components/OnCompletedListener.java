/*
 * Callback reporting whether an operation succeeded, as a single boolean value.
 */
package com.dalvavo.gofit2.Components;

public interface OnCompletedListener {
    void OnCompleted(boolean bSuccess);

}

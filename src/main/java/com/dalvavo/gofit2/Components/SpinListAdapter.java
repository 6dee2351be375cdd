/*
 * Declares an empty class; it holds no fields and defines no methods.
 */
package com.dalvavo.gofit2.Components;

public class SpinListAdapter {
}

/*
 * Package-private callback told the new index when a position changes.
 */
package com.velbevik.view.component;

interface PositionListener {
void onIndexChanged(int position);
}

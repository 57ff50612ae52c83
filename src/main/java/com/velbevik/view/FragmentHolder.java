/*
 * Immutable wrapper that carries one detail fragment reference in a final field.
 */
package com.velbevik.view;

final class FragmentHolder {

    final AbstractPoiDetailFragment item;
    
    FragmentHolder(final AbstractPoiDetailFragment param1Fragment) {
      item = param1Fragment;
    }
}

package com.velbevik.view;

/**
 * Keeps a reference to a fragment.
 */
final class FragmentHolder {

    final PoiDetailFragment3 item;
    
    FragmentHolder(final PoiDetailFragment3 param1Fragment) {
      item = param1Fragment;
    }
}

/*
 * Immutable pair of a detail fragment and a PoiItem, both fixed at construction.
 */
package com.velbevik.view;

import com.velbevik.model.PoiItem;

final class PoiItemHolder {
	final AbstractPoiDetailFragment item;
	final PoiItem photo;

	PoiItemHolder(final AbstractPoiDetailFragment param1Fragment, final PoiItem param1Photo) {
		item = param1Fragment;
		photo = param1Photo;
	}
}

package com.velbevik.billing.util;

/** Marks a receiver of inventory queries; the app's receiver handles no result. */
public interface InventoryListener {
}

/*
 * Single-method contract: the implementor returns its screen's layout resource id.
 */
package com.pritalia.ui;

/**
 * A screen (activity or fragment) that names the layout it shows.
 */
public interface URScreenComponent {

	int getMainLayoutId();
}

/*
 * Declares JsonHelper with no fields or methods.
 */
package com.pritalia.helper;

public class JsonHelper {
}

/*
 * Stand-in for the maker's IPropertyExtractor (its utils bundle can't be had).
 */
package com.alrarix.tools.utils;

/** Reads one property of type V from an object of type T. */
public interface IPropertyExtractor<T, V> {

    V getValueFrom(T item);
}

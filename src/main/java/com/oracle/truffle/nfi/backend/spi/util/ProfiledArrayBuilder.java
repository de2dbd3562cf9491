/*
 * Collects elements in an array that grows when full and is trimmed to the element count when
 * finished, and the capacity it starts with comes from the shared factory.
 */
package com.oracle.truffle.nfi.backend.spi.util;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * A growable array. Its factory remembers the largest final size, so later builders start big
 * enough.
 */
public final class ProfiledArrayBuilder<T> {

    private final ArrayBuilderFactory factory;
    private T[] array;
    private int size;

    @SuppressWarnings("unchecked")
    private ProfiledArrayBuilder(ArrayBuilderFactory factory, Class<T> componentType) {
        this.factory = factory;
        this.array = (T[]) Array.newInstance(componentType, factory.capacity);
    }

    public void add(T element) {
        if (size == array.length) {
            // Starting from a fresh factory's length 0, the array grows to lengths 4, 12, 28 and
            // so on.
            array = Arrays.copyOf(array, size * 2 + 4);
        }
        array[size++] = element;
    }

    public int getSize() {
        return size;
    }

    public T get(int index) {
        return array[index];
    }

    public T[] getFinalArray() {
        // Only finished builders raise the capacity, and it never shrinks.
        if (size > factory.capacity) {
            factory.capacity = size;
        }
        // When the array is exactly full, the builder's own array is returned without a copy.
        return size == array.length ? array : Arrays.copyOf(array, size);
    }

    public static final class ArrayBuilderFactory {

        private int capacity;

        private ArrayBuilderFactory() {
        }

        public static ArrayBuilderFactory create() {
            return new ArrayBuilderFactory();
        }

        public <T> ProfiledArrayBuilder<T> allocate(Class<T> componentType) {
            return new ProfiledArrayBuilder<>(this, componentType);
        }
    }
}

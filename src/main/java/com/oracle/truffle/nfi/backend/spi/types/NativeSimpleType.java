/*
 * Lists the simple native value kinds, from VOID through fixed-width integers and floating types
 * to pointer-like kinds.
 */
package com.oracle.truffle.nfi.backend.spi.types;

public enum NativeSimpleType {
    VOID,
    UINT8,
    SINT8,
    UINT16,
    SINT16,
    UINT32,
    SINT32,
    UINT64,
    SINT64,
    FLOAT,
    DOUBLE,
    FP80,
    POINTER,
    STRING,
    OBJECT,
    NULLABLE,
}

/*
 * Stand-in for the FastBle library (com.clj.fastble), which no package registry serves: a small
 * working replacement on android.bluetooth with only the members this app calls.
 */
package com.clj.fastble.exception;

/**
 * Why a scan, connection, write or notification failed.
 */
public class BleException extends Exception {

    public BleException(String description) {
        super(description);
    }
}

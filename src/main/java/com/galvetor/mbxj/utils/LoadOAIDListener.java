package com.galvetor.mbxj.utils;

/**
 * Single-method callback with no arguments; onLoad carries no result.
 */
public interface LoadOAIDListener {
    void onLoad();
}

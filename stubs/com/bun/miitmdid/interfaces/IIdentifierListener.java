// Stand-in for the device's OAID SDK (MSA): the listener told when identifiers are ready.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}

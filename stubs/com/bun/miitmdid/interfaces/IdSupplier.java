// Stand-in for the device's OAID SDK (MSA): the supplier of device identifiers.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}

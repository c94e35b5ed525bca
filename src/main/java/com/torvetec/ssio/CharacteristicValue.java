/*
 * Holds a copied array of one characteristic's bytes, queued for the read task.
 */
package com.torvetec.ssio;

import java.util.UUID;

public final class CharacteristicValue {
    public final byte[] value;
    public CharacteristicValue(byte[] value, UUID characteristicUUID) {
        this.value = value;
    }
}

/*
 * Declares the read, insert, update and role-scoped delete operations on stored encrypted account
 * rows.
 */
package com.heytap.accessory.fastpaircore.common.db;

import java.util.List;

public interface EncryptedAccountDao {
    List<EncryptedAccountInfo> getAll();

    int deleteByRole(String accountKey, int role);

    void insertAll(EncryptedAccountInfo... accounts);

    void update(EncryptedAccountInfo account);
}

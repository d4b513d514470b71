/*
 * Base for pairing handlers built on SeekerEventHandler. It gives subclasses one helper to record
 * a pairing: the helper logs the tag and address masked and the type in clear, then inserts a
 * PairEvent into the pairing database.
 */
package com.heytap.accessory.fastpaircore.pairing;

import com.heytap.accessory.fastpaircore.log.LogMasker;
import com.heytap.accessory.fastpaircore.log.Logger2;
import com.heytap.accessory.fastpaircore.pair.PairingDatabase;
import com.heytap.accessory.fastpaircore.seeker.SeekerEventHandler;

/**
 * 配对基础类
 */
public abstract class PairingBase extends SeekerEventHandler {

    protected static final String logTag = "PairingBase";


    /**
     * 保存配对信息
     * @param tag   标签
     * @param type  模式
     * @param info  地址等信息
     */
    protected static void insertPairInfo(
            String tag,
            int type,
            String info) {

        Logger2.info(logTag, "pair info insert into Db: deviceId: "
                + LogMasker.mask(tag)
                + "; current type : " + type
                + "; current paired address: " + LogMasker.mask(info));

        PairingDatabase.getInstance().insert(
                new PairingDatabase.PairEvent(type, tag, info));
    }
}

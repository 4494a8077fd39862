/*
 * Base for processors, giving each one a random long id that tags one logical request.
 */
package me.obnolio.uuchat.processor;

import java.util.UUID;

/**
 * 业务处理器基类
 * 
 */
public abstract class AbstractProcessor implements Processor {
    protected long generateRequestId() {
        return UUID.randomUUID().getLeastSignificantBits();
    }
}
